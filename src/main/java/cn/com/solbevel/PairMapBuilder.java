/*
 * Groups values under ElementPath keys as they are added, and turns the groups into a
 * PathConstraint.
 */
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
    /**
     * LinkedHashMap keeps first-insertion order; adding again under an existing path does not move
     * it.
     */
    private final Map<ElementPath, PersistentList<T>> values = new LinkedHashMap<>();

    public void add(ElementPath path, T value) {
        values.computeIfAbsent(path, key -> new PersistentList<>()).add(value);
    }

    public PathConstraint<T> build() {
        List<Triple<ElementPath, ElementPath, PersistentList<T>>> alternatives = new ArrayList<>();
        for (Map.Entry<ElementPath, PersistentList<T>> entry : values.entrySet()) {
            // The lists go into the triples as they are, not copied, and an empty builder yields a
            // constraint with no alternatives.
            alternatives.add(Triple.of(entry.getKey(), ElementPath.EMPTY, entry.getValue()));
        }
        return new PathConstraint<>(alternatives);
    }
}
