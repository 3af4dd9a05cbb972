/*
 * An immutable ValueHandle that keeps one value, possibly null, for its lifetime. toString prints
 * it as Ref.Simple[ value ], for example Ref.Simple[ 5 ] for 5.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

public final class StrongRef<T>
    implements ValueHandle<T>
{
    private final T value;


    public StrongRef(T aValue) {
        value = aValue;
    }


    @Override
    public T get() {
        return value;
    }


    @Override
    public String toString() {
        return new StringBuilder()
            .append("Ref.Simple[ ")
            .append(value)
            .append(" ]")
            .toString()
        ;
    }


    /**
     * Two refs are equal when they hold equal values, null included. hashCode gives 0 for null so
     * it stays consistent with this.
     */
    @Override
    public boolean equals(Object another) {
        // Only another StrongRef can be equal; other ValueHandle implementations holding the same
        // value are not.
        if (another instanceof StrongRef) {
            StrongRef ref = (StrongRef)another;
            return CompareUtils.equal(value, ref.value);
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        return (value != null) ? value.hashCode() : 0;
    }
}
