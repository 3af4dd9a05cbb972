/*
 * A pattern literal that matches integer constants by their long value, prints as that value, and
 * is compared and hashed by that value alone.
 */
package cn.com.solbevel;

class LongPatternLiteral extends Literal {

    /**
     * Protected so that CharPatternLiteral can reuse the stored code.
     */
    protected final long value;

    protected LongPatternLiteral(long value) {
        this.value = value;
    }

    /**
     * Integer constants compare by their long value. With nullMatchesZero, a null constant matches
     * only a zero literal. Other constant kinds never match.
     */
    @Override
    public boolean matches(ConstValue constant, boolean nullMatchesZero) {
        boolean matches = false;
        if (constant instanceof IntegerConstant) {
            // Constants of any integer width compare through longValue, e.g. a pattern of 5
            // matches any IntegerConstant whose longValue is 5.
            matches = value == ((IntegerConstant)constant).longValue();
        } else if (nullMatchesZero && constant instanceof NullConstant) {
            // A null constant is rejected unless nullMatchesZero is set, and even then only a
            // pattern of 0 matches.
            matches = value == 0;
        }
        return matches;
    }

    @Override
    public String toSource() {
        return String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof accepts subclasses, so a subclass instance with the same value compares
        // equal.
        return this == o ||
            o instanceof LongPatternLiteral && value == ((LongPatternLiteral )o).value;
    }

    @Override
    public int hashCode() {
        // Hashes only the value, in step with equals, so equal patterns hash alike.
        return new HashBuilder(19, 29).appendLong(value)
                                    .getHash();
    }

}

// End LongPatternLiteral.java
