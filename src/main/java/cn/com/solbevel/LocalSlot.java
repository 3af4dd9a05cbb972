package cn.com.solbevel;

/**
 * The value a local variable or parameter holds on entry to the function.
 */
public final class LocalSlot extends Slot {
    public final Element2 loc;

    public LocalSlot(Element2 loc) {
        this.loc = loc;
    }

    @Override
    public String toString() {
        return "entry(" + loc + ")";
    }
}
