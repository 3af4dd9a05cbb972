/*
 * Base class of the string matchers, with static factories for the exact-text, regex and match-all
 * kinds. Subclasses supply matches and Comparable ordering. isExact and isRegex report the
 * concrete kind, so callers can choose wrapExact or wrapRegex, each of which builds a new matcher
 * of the same kind and settings around a different text or pattern.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * 字符串匹配抽象类
 */
public abstract class StringMatcher implements Serializable, Comparable<StringMatcher> {

    /**
     * 判断是否匹配
     * @param s 待匹配的字符串
     * @return boolean
     */
    public abstract boolean matches(String s);
    
    /**
     * 固定字符串匹配
     * @param s 固定字符串
     * @param caseInsensitive 是否忽略大小写
     * @return StringMatcher
     */
    public static StringMatcher ofText(String s, boolean caseInsensitive) {
        return new ExactStringMatcher(s, caseInsensitive);
    }

    /**
     * 正则表达式匹配
     * @param pattern 模式
     * @param search 是否用find方式匹配，否则要求整体匹配
     * @return StringMatcher
     */
    public static StringMatcher ofPattern(Pattern pattern, boolean search) {
        return new RegexMatcher(pattern, search);
    }

    /**固定字符串**/
    public boolean isExact() {
        return this instanceof ExactStringMatcher;
    }

    public boolean isRegex() {
        return this instanceof RegexMatcher;
    }

    public StringMatcher wrapExact(String s) {
        // Only valid on an exact matcher; any other kind throws ClassCastException here, so check
        // isExact first.
        ExactStringMatcher t = (ExactStringMatcher) this;
        return new ExactStringMatcher(s, t.caseInsensitive);
    }

    public StringMatcher wrapRegex(String r) {
        RegexMatcher t = (RegexMatcher) this;
        // Keeps the receiver's compile flags and search mode, and only the pattern text changes;
        // an invalid r throws PatternSyntaxException from Pattern.compile.
        return new RegexMatcher(Pattern.compile(r, t.pattern.flags()), t.search);
    }

    public static StringMatcher matchAll() {
        final StringMatcher e = new MatchAllMatcher();
        return e;
    }

}
