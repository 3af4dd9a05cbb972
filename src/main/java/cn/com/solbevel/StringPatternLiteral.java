/*
 * A string pattern parsed from quoted source text that matches string constants by exact text.
 * toSource writes it back quoted and escaped, and equality and hash follow the stored text.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.TextUtils;

class StringPatternLiteral extends Literal {
    private final String text;

    /**
     * After unescaping, the source must still be wrapped in double quotes. The first and last
     * characters are dropped, so "\"ab\"" stores ab.
     */
    StringPatternLiteral(String source) {
        source = ExpressionNames.unescapeString(source);
        // Checked only when assertions are enabled; otherwise unquoted input simply loses its
        // first and last characters.
        assert source.charAt(0) == '"' && source.charAt(source.length()-1) == '"';
        text = source.substring(1, source.length()-1);
    }

    /**
     * Only string constants match, by exact case-sensitive comparison.
     */
    @Override
    public boolean matches(ConstValue constant, boolean nullMatchesZero) {
        boolean matches = false;
        // A null or non-string constant leaves matches false.
        if (constant instanceof StringConst) {
            matches = text.equals(((StringConst)constant).getValue());
        }
        return matches;
    }

    @Override
    public String toSource() {
        // Re-escapes the stored text and adds the quotes back.
        return "\"" + TextUtils.escape(text) + "\"";
    }

    @Override
    public boolean equals(Object o) {
        // The identity check comes first; otherwise the other object must be a
        // StringPatternLiteral with equal text.
        return o == this ||
            o instanceof StringPatternLiteral &&
            CompareUtils.equal((Object)text,
                                        (Object)((StringPatternLiteral )o).text);
    }

    @Override
    public int hashCode() {
        // The hash is built from the text only, which matches equals.
        return new HashBuilder(17, 23).append(text)
                                    .getHash();
    }

}

// End StringPatternLiteral.java
