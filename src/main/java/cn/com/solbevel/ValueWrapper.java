package cn.com.solbevel;

/**
 * 值的包装
 */
final public class ValueWrapper extends Slot {
    /**
     * NodePathReference.getBaseType reads this to reach a wrapped field descriptor.
     */
    public final Location inner;

    public ValueWrapper(Location inner) {
        this.inner = inner;
    }
}
