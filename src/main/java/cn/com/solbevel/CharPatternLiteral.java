/*
 * A pattern literal for a char, stored as its long code from LongPatternLiteral. It prints as a
 * quoted, escaped character. Its equality is narrowed to other char literals.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.TextUtils;

/**
 * Stores the character's code as a long, so it matches integer constants with the same code. Only
 * the rendering differs, using single quotes.
 */
class CharPatternLiteral extends LongPatternLiteral {

    CharPatternLiteral(char value) {
        // The char is widened to a long, so 'A' is stored as 65.
        super((long )value);
    }

    @Override
    public String toSource() {
        // The code is narrowed back to a char, then escaped by TextUtils before it is quoted.
        return "'" + TextUtils.escape(String.valueOf((char )value)) + "'";
    }

    @Override
    public boolean equals(Object o) {
        // Only another CharPatternLiteral can be equal, even when a plain long literal holds the
        // same code.
        return this == o ||
            o instanceof CharPatternLiteral && value == ((CharPatternLiteral )o).value;
    }

    @Override
    public int hashCode() {
        // The hash depends only on the stored code, which keeps it in step with equals.
        return new HashBuilder(19, 23).appendLong(value)
                                    .getHash();
    }

}

// End CharPatternLiteral.java
