/*
 * A pattern literal that matches floating-point constants equal to a fixed double, and prints that
 * value as source text.
 */
package cn.com.solbevel;

class DoublePatternLiteral extends Literal {

    private final double value;

    DoublePatternLiteral(double value) {
        this.value = value;
    }

    /**
     * Only floating-point constants can match; an integer constant with the same value does not.
     * The == comparison means NaN never matches and 0.0 matches -0.0. nullMatchesZero is ignored.
     */
    @Override
    public boolean matches(ConstValue constant, boolean nullMatchesZero) {
        boolean matches = false;
        if (constant instanceof FloatingPointConstant) {
            matches = value == ((FloatingPointConstant)constant).getValue();
        }
        return matches;
    }

    @Override
    public String toSource() {
        // Gives Java's double text, for example 2.5 or 1.0E-5.
        return String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        // This also compares with ==, so a NaN literal equals only itself as the same object, and
        // 0.0 equals -0.0.
        return this == o ||
            o instanceof DoublePatternLiteral && value == ((DoublePatternLiteral )o).value;
    }

    @Override
    public int hashCode() {
        return new HashBuilder(19, 31).appendDouble(value)
                                    .getHash();
    }

}

// End DoublePatternLiteral.java
