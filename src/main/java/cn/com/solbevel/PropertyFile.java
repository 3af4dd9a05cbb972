/*
 * Keeps a source file's property entries in insertion order; the parser adds them and callers look
 * them up by key.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import cn.com.solbevel.util.SourceFile;

public class PropertyFile {
    private SourceFile source;
    public SourceFile getSource() {
        return source;
    }

    private List<PropertyEntry> entries = new ArrayList();

    public PropertyFile(SourceFile source) {
        this.source = source;
    }

    public void addEntry(String key, String value, int line) {
        PropertyEntry entry = new PropertyEntry(key, value, line);
        this.entries.add(entry);
    }

    /**
     * The unmodifiable wrapper is a read-only view, so later addEntry calls show through it.
     */
    public List<PropertyEntry> getEntries() {
        return Collections.unmodifiableList(this.entries);
    }

    /**
     * Linear scan returning the value of the first entry whose key matches, exactly or ignoring
     * case, or null when none does. key must be non-null, and entries with the same key after the
     * first are never reached.
     */
    public String findValue(String key, boolean ignoreCase) {
        Iterator iterator;
        PropertyEntry entry;
        if (ignoreCase) {
            iterator = this.entries.iterator();

            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                entry = (PropertyEntry)iterator.next();
            } while(!key.equalsIgnoreCase(entry.key));
        } else {
            iterator = this.entries.iterator();

            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                entry = (PropertyEntry)iterator.next();
            } while(!key.equals(entry.key));
        }

        return entry.value;
    }
}
