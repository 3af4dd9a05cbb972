/*
 * A literal pattern standing for null, printed as null, which matches null constants and, on
 * request, integer zero.
 */
package cn.com.solbevel;

class NullPatternLiteral extends Literal {

    NullPatternLiteral() {
        super();
    }

    /**
     * Any null constant matches. With nullMatchesZero, integer constants equal to zero match as
     * well.
     */
    @Override
    public boolean matches(ConstValue constant, boolean nullMatchesZero) {
        // Any other constant kind, such as a boolean or string, leaves this false.
        boolean matches = false;
        if (constant instanceof NullConstant) {
            matches = true;
        } else if (nullMatchesZero && constant instanceof IntegerConstant) {
            // With nullMatchesZero true, IntegerConstant 0 matches and 5 does not; without it,
            // every integer constant fails.
            matches = 0 == ((IntegerConstant)constant).longValue();
        }
        return matches;
    }

    @Override
    public String toSource() {
        return "null";
    }

    /**
     * Carries no state, so all instances are equal and share hash code 0.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof NullPatternLiteral;
    }

    @Override
    public int hashCode() {
        return 0;
    }

}

// End NullPatternLiteral.java
