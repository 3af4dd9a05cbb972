package cn.com.solbevel;

/**
 * This class holds two matchers built from a pattern or value specification.
 * 
 */
public class MatchSpec {

    /**
     * Determines whether this spec is a wildcard spec, in which case the
     * {@link #getFirst() first} and {@link #getSecond() second} matchers are null.
     */
    private boolean wildcard;

    /** The <i>first</i> matcher. */
    private StringMatcher first;

    /** The <i>second</i> matcher. */
    private StringMatcher second;

    /** Constructor that initializes this rule as a wildcard. */
    public MatchSpec() {
        // A wildcard has both matchers null; callers should test isWildcard before using them.
        this.wildcard = true;
        this.first = null;
        this.second = null;
    }

    public static PatternValueConstraint makeConstraint(String kind, String cond) {
        PatternValueConstraint pvc = new PatternValueConstraint();
        // Kind "value" yields a Setting named cond, and kind "pattern" a ScanOptions labelled
        // cond. Any other kind, including null, leaves both fields null.
        if ("value".equals(kind)) {
            Setting value = new Setting();
            value.setName(cond);
            pvc.setValue(value);
        }
        if ("pattern".equals(kind)) {
            ScanOptions pattern = new ScanOptions();
            pattern.setLabel(cond);
            pvc.setPattern(pattern);
        }
        return pvc;
    }

    /**
     * Constructor that initializes this rule from the given parameters.
     * 
     * @param kind The kind of pattern/value match.
     * @param first The first condition.
     * @param second The second condition.
     */
    public MatchSpec(String kind, String first, String second) {
        this.wildcard = false;
        // Both conditions are compiled with the same kind; only the condition text differs between
        // first and second.
        this.first = RulePatterns.compileSpec(makeConstraint(kind, first));
        this.second = RulePatterns.compileSpec(makeConstraint(kind, second));
    }

    /**
     * @return <code>true</code> if this spec is a wildcard, <code>false</code>
     *         otherwise.
     */
    public boolean isWildcard() {
        return wildcard;
    }

    /**
     * @return The <i>first</i> matcher.
     */
    public StringMatcher getFirst() {
        return first;
    }

    /**
     * @return The <i>second</i> matcher.
     */
    public StringMatcher getSecond() {
        return second;
    }
}
