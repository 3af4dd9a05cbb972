package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

public final class SimpleRef2<T>
    implements ValueHandle<T>
{
    private final T value;


    public SimpleRef2(T aValue) {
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
        if (another instanceof SimpleRef2) {
            SimpleRef2 ref = (SimpleRef2)another;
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
