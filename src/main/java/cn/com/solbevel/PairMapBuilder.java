package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Triple;

/**
 * Collects values by access path and gives them as a PathConstraint: one alternative per path, in
 * the order the paths were first added, with no input path of its own and the path's values in
 * the order they were added.
 */
public class PairMapBuilder<T> {
    private final Map<AccessPath2, PersistentList<T>> values = new LinkedHashMap<>();

    public void add(AccessPath2 path, T value) {
        values.computeIfAbsent(path, key -> new PersistentList<>()).add(value);
    }

    public PathConstraint<T> build() {
        List<Triple<AccessPath2, AccessPath2, PersistentList<T>>> alternatives = new ArrayList<>();
        for (Map.Entry<AccessPath2, PersistentList<T>> entry : values.entrySet()) {
            alternatives.add(Triple.of(entry.getKey(), AccessPath2.EMPTY, entry.getValue()));
        }
        return new PathConstraint<>(alternatives);
    }
}
