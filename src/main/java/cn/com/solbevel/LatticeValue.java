/*
 * Base of lattice values, with shared top and bottom singletons and a meet that merges two value
 * sets.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Set;

abstract class LatticeValue implements Serializable {
    static final TopValue top = new TopValue();

    static final BottomValue bottom = new BottomValue();

    /**
     * Null means no information, unresolvedConstants absorbs the other set, and noConstants is the
     * identity. Example: meet(noConstants, {1}) gives {1}, and meet({1}, unresolvedConstants)
     * gives unresolvedConstants.
     */
    static Set<LatticeValue> meet(Set<LatticeValue> xs, Set<LatticeValue> ys) {
        if (xs == null) return ys;
        if (ys == null) return xs;
        if (ConstantPropagation.unresolvedConstants.equals(xs) || ConstantPropagation.unresolvedConstants.equals(ys)) return ConstantPropagation.unresolvedConstants;
        if (ConstantPropagation.noConstants.equals(xs)) return ys; // identity for set union
        else if (ConstantPropagation.noConstants.equals(ys)) return xs; // identity for set union
        else return SetOperation.UNION.union(xs, ys);
    }
}
