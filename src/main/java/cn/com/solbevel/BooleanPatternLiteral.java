/*
 * Pattern literal that matches a constant against a fixed truth value, prints as true or false,
 * and compares by value.
 */
package cn.com.solbevel;

/**
 * Literal for true or false; the only shown literal with a Boolean value.
 */
class BooleanPatternLiteral extends Literal {

    private final boolean value;

    BooleanPatternLiteral(boolean value) {
        this.value = value;
    }

    @Override
    public Boolean getBooleanValue() {
        // Autoboxed from the primitive field, so it is never null here.
        return value;
    }

    /**
     * Boolean constants compare directly. With nullMatchesZero, an integer constant counts as true
     * when it is non-zero: true matches 5, and false matches only 0.
     */
    @Override
    public boolean matches(ConstValue constant, boolean nullMatchesZero) {
        boolean matches = false;
        // Other constant kinds, and integers when nullMatchesZero is false, never match.
        if (constant instanceof BooleanConstant) {
            matches = value == ((BooleanConstant)constant).getValue();
        } else if (nullMatchesZero && constant instanceof IntegerConstant) {
            // Any non-zero long counts as true, so a negative value such as -1 also matches true.
            matches = value == (((IntegerConstant)constant).longValue() != 0);
        }
        return matches;
    }

    @Override
    public String toSource() {
        return String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        return this == o ||
            o instanceof BooleanPatternLiteral &&
            value == ((BooleanPatternLiteral )o).value;
    }

    @Override
    public int hashCode() {
        // The hash uses only the value, consistent with equals.
        return new HashBuilder(17, 23).appendBoolean(value)
                                    .getHash();
    }

}

// End BooleanPatternLiteral.java
