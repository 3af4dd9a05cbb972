/*
 * Matches a string only when it equals a fixed text, optionally ignoring case. Equality, hashing
 * and ordering all use the same two fields, text and caseInsensitive, so two matchers built from
 * the same arguments act as one value in maps and sort next to each other. toString escapes the
 * text Java-style for display.
 */
package cn.com.solbevel;

import org.apache.commons.lang.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

/**
 * 固定字符串匹配
 */

class ExactStringMatcher extends StringMatcher {
    private String text;
    boolean caseInsensitive;
    
    /**
     * 字符串是否忽略大小写
     * @param caseInsensitive
     */
    ExactStringMatcher(String text, boolean caseInsensitive) {
        this.text = text;
        this.caseInsensitive = caseInsensitive;
    }

    @Override
    public boolean matches(String string) {
        // 字符非空，且是固定字符
        if(string != null && (caseInsensitive ? text.equalsIgnoreCase(string) : text.equals(string))) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return StringEscapeUtils.escapeJava(text);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ExactStringMatcher)) {
            return false;
        }
        ExactStringMatcher other = (ExactStringMatcher) obj;
        return this.caseInsensitive == other.caseInsensitive &&
                CompareUtils.isEqual(this.text, other.text);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares; a field added to one of them must be
        // added to the other.
        return new HashBuilder(19, 31).appendBoolean(this.caseInsensitive)
                .append(this.text).getHash();
    }
    
    public int compareWith(@NotNull StringMatcher other) {
        int cmp;
        if (this == other) {
            return 0;
        }
        // Orders first by class name, so matchers of different kinds sort consistently; the cast
        // below only runs once both class names are equal.
        if ((cmp = CompareUtils.compare(getClass().getName(),
                 other.getClass().getName(), 1)) != 0) {
            return cmp;
        }
        ExactStringMatcher that = (ExactStringMatcher) other;
        if ((cmp = CompareUtils.compare(this.text, that.text, 1)) != 0) {
            return cmp;
        }
        if ((cmp = CompareUtils.compare(this.caseInsensitive, that.caseInsensitive, 1)) != 0) {
            return cmp;
        }
        return 0;  // Equal
    }
    
    @Override
    public int compareTo(StringMatcher other) {
        return compareWith(other);
    }
}
