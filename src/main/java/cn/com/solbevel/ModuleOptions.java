package cn.com.solbevel;

import java.io.Serializable;

/**
 * The analysis settings of one compilation unit. A lenient unit runs its SSA passes without
 * requiring a stable SSA form; with null-zero, a null constant also matches the literal 0. The
 * front end records neither, so every unit is strict and keeps null apart from 0.
 */
public class ModuleOptions implements Serializable {
    private boolean lenient;
    private boolean nullZero;

    public boolean isLenient() {
        return lenient;
    }

    public boolean isNullZero() {
        return nullZero;
    }
}
