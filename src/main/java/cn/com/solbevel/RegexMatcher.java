/*
 * Matches strings against a compiled Pattern, either anywhere in the string or over the whole
 * string, depending on search. Equality and hashing use the pattern's source text together with
 * search. Ordering compares class name, then source text, then search.
 */
package cn.com.solbevel;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

/**
 * 正则表达式匹配
 */

class RegexMatcher extends StringMatcher {
    Pattern pattern;
    
    boolean search;
    
    /**
     * 正则表达式匹配
     * @param pattern 表达式
     * @param search 是否用find方式匹配
     */
    RegexMatcher(Pattern pattern, boolean search) {
        this.pattern = pattern;
        this.search = search;
    }

    @Override
    public boolean matches(String string) {
        // 是否是查询方式
        if(string != null && (search ? pattern.matcher(string).find() : pattern.matcher(string).matches())) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // The "~" prefix sets regex matchers apart from exact matchers, whose toString is the
        // escaped text alone.
        return "~" + StringEscapeUtils.escapeJava(pattern.pattern());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RegexMatcher)) {
            return false;
        }
        RegexMatcher other = (RegexMatcher) obj;
        return this.search == other.search &&
                CompareUtils.isEqual(this.pattern.toString(), other.pattern == null ? null : other.pattern.toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same two values that equals compares, so equal matchers get equal hashes.
        return new HashBuilder(17, 29).appendBoolean(this.search)
                .append(this.pattern.toString()).getHash();
    }

    public int compareWith(@NotNull StringMatcher other) {
        int cmp;
        if (this == other) {
            return 0;
        }
        if ((cmp = CompareUtils.compare(getClass().getName(),
                other.getClass().getName(), 1)) != 0) {
            return cmp;
        }
        RegexMatcher that = (RegexMatcher) other;
        if ((cmp = CompareUtils.compare(this.pattern.pattern(), that.pattern.pattern(), 1)) != 0) {
            return cmp;
        }
        if ((cmp = CompareUtils.compare(this.search, that.search, 1)) != 0) {
            return cmp;
        }
        return 0;  // Equal
    }
    
    @Override
    public int compareTo(StringMatcher other) {
        return compareWith(other);
    }
}
