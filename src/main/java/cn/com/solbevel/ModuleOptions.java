/*
 * Holds three per-unit flags that are read through getters only. With no setters here, each flag
 * starts false. Because the class is Serializable, a unit's options can also be restored with
 * saved values.
 */
package cn.com.solbevel;

import java.io.Serializable;

/**
 * The analysis settings of one compilation unit. A lenient unit runs its SSA passes without
 * requiring a stable SSA form; with null-zero, a null constant also matches the literal 0. The
 * front end records none of these, so every unit is strict, keeps null apart from 0 and lists
 * its receiver where it has one.
 */
public class ModuleOptions implements Serializable {
    private boolean lenient;
    private boolean nullZero;
    private boolean implicitReceiver;

    public boolean isLenient() {
        return lenient;
    }

    public boolean isNullZero() {
        return nullZero;
    }

    /** Whether the unit's functions take their receiver as an unlisted first parameter. */
    public boolean hasImplicitReceiver() {
        return implicitReceiver;
    }
}
