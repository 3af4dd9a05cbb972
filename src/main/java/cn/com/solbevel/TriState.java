package cn.com.solbevel;

/**
 * Three-valued logic with the values YES, NO and MAYBE.
 * 
 */
public class TriState {
    /**
     * Values are told apart by reference identity, never by equals. The setters replace the
     * instances that yes(), no() and maybe() return.
     */
    private static TriState YES = new TriState();
    private static TriState NO = new TriState();
    private static TriState MAYBE = new TriState();

    /**
     * Converts a boolean into a triState.
     * 
     * @param value the boolean to convert
     * @return YES for true, NO for false
     */
    public static TriState fromBoolean(boolean value) {
        if (value) {
            return yes();
        } else {
            return no();
        }
    }

    /**
     * Performs a tri-state AND operation.
     * 
     * @param value the other operand
     * @return the result of the AND operation
     */
    public TriState and(TriState value) {
        // result NO if either is NO
        // result value if this is YES
        // result MAYBE otherwise
        if (this == NO) {
            // NO dominates: NO.and(x) is NO for every x.
            return NO;
        } else if (this == MAYBE) {
            if (value == NO) {
                return NO;
            } else {
                // MAYBE.and(YES) and MAYBE.and(MAYBE) are both MAYBE.
                return MAYBE;
            }
        } else {
            // this is true
            return value;
        }
    }

    /**
     * Performs a tri-state OR operation.
     * 
     * @param value the other operand
     * @return the result of the OR operation
     */
    public TriState or(TriState value) {
        // result YES if either is YES
        // result value if this is NO
        // result MAYBE otherwise
        if (this == yes()) {
            // YES dominates: YES.or(x) is YES for every x.
            return yes();
        } else if (this == MAYBE) {
            if (value == yes()) {
                return yes();
            } else {
                // MAYBE.or(NO) and MAYBE.or(MAYBE) are both MAYBE.
                return MAYBE;
            }
        } else {
            // this is false
            return value;
        }
    }

    /**
     * Performs a tri-state NOT operation.
     * 
     * @return the negated value
     */
    public TriState not() {
        // Negation keeps MAYBE as MAYBE and swaps YES and NO.
        if (this == MAYBE) {
            return MAYBE;
        } else if (this == yes()) {
            return NO;
        } else {
            return yes();
        }
    }

    @Override
    public String toString() {
        // Any instance that is neither MAYBE nor YES prints as "NO".
        if (this == MAYBE) {
            return "MAYBE";
        } else if (this == yes()) {
            return "YES";
        } else {
            return "NO";
        }
    }

    public static TriState yes() {
        return YES;
    }

    public static void setYes(TriState value) {
        YES = value;
    }

    public static TriState no() {
        return NO;
    }

    public static void setNo(TriState value) {
        NO = value;
    }

    public static TriState maybe() {
        return MAYBE;
    }

    public static void setMaybe(TriState value) {
        MAYBE = value;
    }
}
