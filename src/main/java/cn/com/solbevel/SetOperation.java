/*
 * Combines sets through the single UNION constant. union copies xs into an insertion-ordered set
 * before adding ys, so iteration follows xs first and then the new elements of ys.
 */
package cn.com.solbevel;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Operations that combine two sets into a new one; neither input is changed.
 */
enum SetOperation {
    UNION;

    /** The elements of xs, then those of ys that xs lacks. */
    <T> Set<T> union(Set<T> xs, Set<T> ys) {
        Set<T> result = new LinkedHashSet<>(xs);
        result.addAll(ys);
        return result;
    }
}
