/*
 * Holds one key/value pair of a rule group with an optional input MatchSpec and an optional output
 * MatchSpec. Fields are set only in the constructors and read through getters, so an entry does
 * not change after it is built. The package-private two-argument constructor gives every entry a
 * wildcard input match, while the public six-argument one fills exactly one side from kind, cond1
 * and cond2.
 */
package cn.com.solbevel;

/**
 * This class represents an entry in a rule group. A rule entry is a key-value pair,
 * with optionally an inSpec and outSpec.
 * 
 */
public class RuleGroupEntry {

    /** The key. */
    private String key;

    /** The value. */
    private String value;

    /** The inSpec. */
    private MatchSpec inSpec;

    /** The outSpec. */
    private MatchSpec outSpec;

    /**
     * Constructor that initializes this entry with a single key-value pair and a
     * wildcard inSpec.
     * 
     * @param key The key.
     * @param value The value.
     */
    RuleGroupEntry(String key, String value) {
        // Key and value are stored as given; neither constructor checks them for null.
        this.key = key;
        this.value = value;
        // The two-argument form always gets a wildcard inSpec and leaves outSpec null.
        this.inSpec = new MatchSpec();
    }

    /**
     * Constructor that initializes this entry with a single key-value pair and
     * inSpec/outSpec. If <code>inSpec</code> is true it initializes the
     * {@link #getInSpec() inSpec} of the entry, otherwise it initializes the
     * {@link #getOutSpec() outSpec}.
     * 
     * @param key The key.
     * @param value The value.
     * @param kind The kind of pattern/value match.
     * @param cond1 The first condition.
     * @param cond2 The second condition.
     * @param inSpec True if <code>cond1</code> and <code>cond2</code> initialize the
     *        inSpec, false if they initialize the outSpec.
     */
    public RuleGroupEntry(String key, String value, String kind, String cond1, String cond2,
                      boolean inSpec) {
        // A call such as (k, v, kind, c1, c2, true) gives getInSpec() non-null and getOutSpec()
        // null; with false the two are swapped, and no wildcard inSpec is added as the
        // two-argument form would.
        this.key = key;
        this.value = value;
        // Exactly one spec is set; the other stays null. Callers must null-check whichever side
        // they read.
        if (inSpec) {
            // this is this input spec
            this.inSpec = new MatchSpec(kind, cond1, cond2);
        } else {
            // this is the output spec
            this.outSpec = new MatchSpec(kind, cond1, cond2);
        }
    }

    /**
     * @return The key of this rule.
     */
    public String getKey() {
        // Returned exactly as passed to the constructor, which may be null.
        return key;
    }

    /**
     * @return The value of this rule.
     */
    public String getValue() {
        return value;
    }

    /**
     * @return The input {@link MatchSpec} of this entry, or <code>null</code> if not
     *         present.
     */
    public MatchSpec getInSpec() {
        // Null only when the entry was built with inSpec false.
        return inSpec;
    }

    /**
     * @return The output {@link MatchSpec} of this entry, or <code>null</code> if not
     *         present.
     */
    public MatchSpec getOutSpec() {
        // Null for the two-argument constructor and whenever inSpec was true.
        return outSpec;
    }
}
