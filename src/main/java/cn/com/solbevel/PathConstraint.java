/*
 * Holds a fixed list of path alternatives and narrows it. restrictTo keeps only the alternatives
 * that agree with an extraction suffix. detach clears every output path, so each alternative
 * agrees with any suffix. PathChainNode.split uses restrictTo and treats an empty result as a
 * contradiction. Equality and hash come from the ordered alternative list.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.tuple.Triple;

/**
 * The alternatives that bind the paths of a dataflow node: each an output path, an input path
 * relative to the node's own, and the values recorded with it. Immutable; a constraint without
 * alternatives can't be met.
 */
public class PathConstraint<T> implements Iterable<Triple<ElementPath, ElementPath, PersistentList<T>>> {
    private final List<Triple<ElementPath, ElementPath, PersistentList<T>>> alternatives;

    public PathConstraint(List<Triple<ElementPath, ElementPath, PersistentList<T>>> alternatives) {
        // The list is copied and then wrapped, so later changes to the caller's list never reach
        // this constraint.
        this.alternatives = Collections.unmodifiableList(new ArrayList<>(alternatives));
    }

    /**
     * Keeps the alternatives whose output path agrees with the suffix: the two are equal, or one
     * begins with the other (ElementPath.startsWith holds only for a strictly shorter path).
     */
    public PathConstraint<T> restrictTo(ElementPath suffix) {
        List<Triple<ElementPath, ElementPath, PersistentList<T>>> kept = new ArrayList<>();
        for (Triple<ElementPath, ElementPath, PersistentList<T>> alternative : alternatives) {
            // Example: for suffix a.b, output paths a.b, a and a.b.c are kept, while a.c is
            // dropped.
            if (alternative.getLeft().equals(suffix) || alternative.getLeft().isProperPrefixOf(suffix)
                    || suffix.isProperPrefixOf(alternative.getLeft())) {
                kept.add(alternative);
            }
        }
        // Returns this when nothing was dropped, so identity shows whether restriction changed
        // anything; an already empty constraint also comes back as itself.
        return kept.size() == alternatives.size() ? this : new PathConstraint<>(kept);
    }

    /**
     * The same alternatives tied to no output path, for a node whose own path was cut short: each
     * then agrees with any suffix.
     */
    public PathConstraint<T> detach() {
        List<Triple<ElementPath, ElementPath, PersistentList<T>>> detached = new ArrayList<>();
        for (Triple<ElementPath, ElementPath, PersistentList<T>> alternative : alternatives) {
            // Input paths and values are kept; only the output becomes EMPTY, and a new constraint
            // is built even if nothing changes.
            detached.add(Triple.of(ElementPath.EMPTY, alternative.getMiddle(), alternative.getRight()));
        }
        return new PathConstraint<>(detached);
    }

    public boolean isUnsatisfiable() {
        return alternatives.isEmpty();
    }

    @Override
    public Iterator<Triple<ElementPath, ElementPath, PersistentList<T>>> iterator() {
        return alternatives.iterator();
    }

    @Override
    public boolean equals(Object o) {
        // Order matters: the same alternatives in a different order are unequal.
        return this == o || o instanceof PathConstraint && alternatives.equals(((PathConstraint<?>) o).alternatives);
    }

    @Override
    public int hashCode() {
        return alternatives.hashCode();
    }
}
