/*
 * Pairs an annotation argument's expression with its constant value in an immutable holder. The
 * expression field is transient, so after serialization only the value is kept and getLazyValue
 * returns null.
 */
package cn.com.solbevel;

import java.io.Serializable;

/**
 * A named argument of an annotation: its expression, and its constant value once known.
 */
public class EnvironmentEntry implements Serializable {

    private final transient Expression lazyValue;
    private final ConstValue value;

    public EnvironmentEntry(Expression lazyValue, ConstValue value) {
        this.lazyValue = lazyValue;
        this.value = value;
    }

    /** The argument's expression; null when the value was given directly. */
    public Expression getLazyValue() {
        return lazyValue;
    }

    /** The constant value; null while it is not worked out. */
    public ConstValue getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints "null" while the value is not yet known.
        return String.valueOf(value);
    }
}
