/*
 * A three-valued result, with a conversion from boolean and a conjunction.
 */
package cn.com.solbevel;

/**
 * The answer of the constraint solver to a relation: it holds, it cannot hold, or it is not
 * decided by what is known.
 */
public enum Truth {
    TRUE, FALSE, MAYBE;

    public static Truth of(boolean value) {
        return value ? TRUE : FALSE;
    }

    /**
     * FALSE when either is FALSE, TRUE when both are TRUE, else MAYBE.
     */
    public static Truth and(Truth a, Truth b) {
        if (a == FALSE || b == FALSE) {
            return FALSE;
        }
        // For example, and(TRUE, MAYBE) is MAYBE, and and(MAYBE, FALSE) is FALSE, because FALSE is
        // checked first.
        return a == TRUE && b == TRUE ? TRUE : MAYBE;
    }
}
