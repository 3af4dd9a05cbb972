/*
 * One static check a rule can use to filter by name; the pattern is tested against the scoped
 * name's getName.
 */
package cn.com.solbevel;

/**
 * Matching of a rule's optional name pattern.
 */
public class PatternUtil {

    /**
     * A null pattern accepts any name; otherwise the name must be there and match.
     */
    public static boolean matchesOptional(StringMatcher pattern, ScopedName name) {
        return pattern == null || name != null && pattern.matches(name.getName());
    }
}
