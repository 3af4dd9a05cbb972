package cn.com.solbevel;

/**
 * NodeRefEntry holding one block's value slots.
 */
public final class SlotValue extends NodeRefEntry {
    public final ValueSlots slot;

    public SlotValue(ValueSlots slot) {
        this.slot = slot;
    }
}
