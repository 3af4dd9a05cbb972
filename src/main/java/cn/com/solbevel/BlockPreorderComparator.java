/*
 * Raw Comparator that casts both arguments to BasicBlock, so sorting a collection holding anything
 * else throws ClassCastException.
 */
package cn.com.solbevel;

import java.util.Comparator;

/** Orders basic blocks by CFG DFS pre-order number (ascending). */
class BlockPreorderComparator implements Comparator {

    public int compareOrder(BasicBlock bb1, BasicBlock bb2) {
        // Both preorder numbers are non-negative ints, so the subtraction cannot overflow.
        return bb1.getDfsPreNum() - bb2.getDfsPreNum();
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareOrder((BasicBlock) o1, (BasicBlock) o2);
    }

}
