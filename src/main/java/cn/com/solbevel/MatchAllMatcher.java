/*
 * Matcher that accepts every string, null included.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

/**
 * 总体匹配类
 */
public class MatchAllMatcher extends StringMatcher {
    
    @Override
    public boolean matches(String string) {
        return true;
    }

    @Override
    public String toString() {
        return "ALL";
    }

    @Override
    public boolean equals(Object obj) {
        // Every instance equals every other and all share hash 0, so any number of them behave as
        // one value.
        return obj instanceof MatchAllMatcher;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public int compareWith(@NotNull StringMatcher other) {
        if (this == other) {
            return 0;
        }
        // Ranks against other matcher kinds by class name only; two instances compare as 0 because
        // their class names are the same.
        return CompareUtils.compare(getClass().getName(),
                other.getClass().getName(), 1);
    }
    
    @Override
    public int compareTo(StringMatcher other) {
        return compareWith(other);
    }
}
