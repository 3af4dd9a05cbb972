/*
 * Merge strategy for attributes meant to be set only once. With assertions enabled for
 * MergeFunction, any merge onto a non-null old value throws. With assertions off, the first
 * non-null value is kept.
 */
package cn.com.solbevel;

import java.io.Serializable;

public class WriteOnceMergeFunction<T extends Serializable> implements MergeFunction<T> {
    private static final boolean assertionsOff;

    static {
        // Reads the assertion status desired for MergeFunction, not for this class, once at class
        // initialization.
        assertionsOff = !MergeFunction.class.desiredAssertionStatus();
    }

    public WriteOnceMergeFunction() {
    }

    @Override
    public T merge(T oldValue, T newValue) {
        if (!assertionsOff && oldValue != null) {
            throw new AssertionError("this attribute is write-once, not allowed to overwrite existing value: " + oldValue.getClass());
        } else {
            // Null old value gives the new value; otherwise the old one is kept and the new one
            // ignored.
            return oldValue != null ? oldValue : newValue;
        }
    }
}
