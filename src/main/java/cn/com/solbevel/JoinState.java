/*
 * For one basic block, tracks which predecessor blocks supply each incoming node reference. Each
 * reference maps to a bit set of predecessor positions, kept in first-insertion order. add sets
 * one bit, and getValues turns the set bits back into predecessor blocks.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 连接状态
 */
public final class JoinState {
    public final BasicBlock key;
    NodeRef entry;
    // value reference -> indices into key.getPreds()
    private final Map<NodeRef, BitSet> sets = new LinkedHashMap(3);

    public JoinState(BasicBlock key) {
        this.key = key;
    }

    boolean add(NodeRef ref, int i) {
        // The index must lie inside the predecessor list; this is checked only when assertions are
        // enabled.
        int size = key.getPreds().size();

        assert i >= 0 && i < size : i + ", " + size;

        BitSet set = this.sets.get(ref);

        if (set == null) {
            BitSet newSet = new BitSet(size);

            newSet.set(i);
            this.sets.put(ref, newSet);

            // Returns true only the first time a reference is seen; adding the same index again
            // just sets the bit again.
            return true;
        } else {
            set.set(i);

            return false;
        }
    }

    public List<BasicBlock> getValues(NodeRef ref) {
        // The reference must have been added first, or set is null here.
        BitSet set = this.sets.get(ref);
        List list = new ArrayList();

        for (int i = set.nextSetBit(0); i >= 0; i = set.nextSetBit(i + 1)) {
            list.add(key.getPreds().get(i));
        }

        return list;
    }

    public Collection<Map.Entry<NodeRef, BitSet>> entries() {
        return this.sets.entrySet();
    }

    public int operandCount() {
        return this.sets.size();
    }

    public Collection<NodeRef> keys() {
        return this.sets.keySet();
    }

    public NodeRef getEntry() {
        return this.entry;
    }
}
