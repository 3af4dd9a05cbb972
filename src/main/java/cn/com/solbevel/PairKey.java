/*
 * Map key over two arguments that computes its hash once, at construction.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

/**
 * Pair of arguments used as a key; the hash is order-insensitive
 */
class PairKey {
    private final Argument left;
    private final Argument right;
    private final int hash;

    PairKey(Argument left, Argument right) {
        this.left = left;
        this.right = right;
        // XOR of the two hashes: hashes 5 and 3 give 6 in either order, and two equal arguments
        // give 0.
        this.hash = left.hashCode() ^ right.hashCode();
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PairKey)) return false;

        PairKey pk = (PairKey) CompareUtils.cast(o);

        // Equality compares left with left and right with right.
        return left.equals(pk.left) && right.equals(pk.right);
    }
}
