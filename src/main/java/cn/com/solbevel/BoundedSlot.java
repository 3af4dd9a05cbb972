/*
 * A Constraint that holds a ValueSlots reference and a flag marking it as negated.
 */
package cn.com.solbevel;

public final class BoundedSlot extends Constraint {
    public final ValueSlots slot;
    public final boolean negated;

    public BoundedSlot(ValueSlots slot, boolean negated) {
        this.slot = slot;
        this.negated = negated;
    }
}
