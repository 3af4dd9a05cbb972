/*
 * Holds a taint flow as a prunable value that always reports itself kept. Equality and hash come
 * from the flow alone, so the child entries added through addEntry never affect equality.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class PathRecord implements Prunable {
    private final TaintFlow path;
    private List<Pair<String, Prunable> > entries = null;
    
    public PathRecord(TaintFlow path) {
        this.path = path;
    }
    
    @Override
    public boolean isKept() {
        return true;
    }
    
    public void addEntry(String name, PathRecord value) {
        // The list is created with capacity 1 only on the first addEntry.
        if (entries == null) {
            entries = new ArrayList<>(1);
        }
        entries.add(Pair.of(name, value));
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PathRecord that = (PathRecord) o;

        return this.path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return this.path.hashCode();
    }
    
}
