package cn.com.solbevel;

/**
 * Node3 holding one block's value slots.
 */
public final class SlotValue extends Node3 {
    public final ValueSlots slot;

    public SlotValue(ValueSlots slot) {
        this.slot = slot;
    }
}
