/*
 * Merge strategy that discards the old value and returns the new one, even when it is null.
 */
package cn.com.solbevel;

import java.io.Serializable;

public class ReplaceMergeFunction<T extends Serializable> implements MergeFunction<T> {
    public ReplaceMergeFunction() {
    }

    @Override
    public T merge(T oldValue, T newValue) {
        return newValue;
    }
}
