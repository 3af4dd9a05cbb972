/*
 * For one basic block, holds an entry reference plus one reference for the true outcome and one
 * for the false outcome. select returns whenTrue or whenFalse depending on the condition.
 */
package cn.com.solbevel;

/**
 * 值槽
 */
public final class ValueSlots {
    public final BasicBlock key;
    NodeRef entry;
    NodeRef whenTrue;
    NodeRef whenFalse;

    public ValueSlots(BasicBlock key) {
        this.key = key;
    }

    public NodeRef getEntry() {
        return this.entry;
    }

    public NodeRef getWhenTrue() {
        return this.whenTrue;
    }

    public NodeRef getWhenFalse() {
        return this.whenFalse;
    }

    public NodeRef select(boolean cond) {
        return cond ? whenTrue : whenFalse;
    }
}
