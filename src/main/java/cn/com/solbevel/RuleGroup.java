package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a named group of rule entries.
 * 
 */
public class RuleGroup implements LoadedRule {

    /** List of {@link RuleGroupEntry entries} in this group. */
    private List<RuleGroupEntry> entries;

    /** Name of this group. */
    private String name;

    /**
     * Constructor that initializes this group with a single entry.
     * 
     * @param groupName The group name of this rule.
     * @param key The key of the entry.
     * @param value The value of the entry.
     */
    public RuleGroup(String groupName, String key, String value) {
        // A group always starts with exactly one entry. getEntries returns the list itself, so
        // callers can add more entries.
        this.name = groupName;
        this.entries = new ArrayList<RuleGroupEntry>();
        entries.add(new RuleGroupEntry(key, value));
    }

    /**
     * Constructor that initializes this group with a single entry. If
     * <code>inSpec</code> is true it initializes
     * the {@link RuleGroupEntry#getInSpec() inSpec} of the entry, otherwise it initializes
     * the
     * {@link RuleGroupEntry#getOutSpec() outSpec}.
     * 
     * @param inSpec True if <code>cond1</code> and <code>cond2</code> initialize the
     *        inSpec, false if they initialize the outSpec.
     * @param groupName The group name of this rule.
     * @param key The key of the entry.
     * @param value The value of the entry.
     * @param kind The kind of condition.
     * @param cond1 The first condition.
     * @param cond2 The second condition.
     */
    public RuleGroup(boolean inSpec, String groupName, String key, String value,
                     String kind, String cond1, String cond2) {
        this.name = groupName;
        this.entries = new ArrayList<RuleGroupEntry>();
        // The entry gets only an inSpec or only an outSpec, depending on the flag.
        entries.add(new RuleGroupEntry(key, value, kind, cond1, cond2, inSpec));
    }

    /**
     * Gets the entries of this group.
     * 
     * @return The entries of this group.
     */
    public List<RuleGroupEntry> getEntries() {
        return entries;
    }

    /**
     * Compares this group with another rule; always returns 0.
     * 
     * @param other The rule to compare this one to.
     * @return Always 0.
     */
    public int compareEntry(LoadedRule other) {
        // All groups compare equal, so sorting imposes no order. A stable sort such as
        // Collections.sort keeps insertion order.
        return 0;
    }

    @Override
    public int compareTo(Object obj) {
        // A non-LoadedRule argument throws ClassCastException.
        return compareEntry(((LoadedRule) obj));
    }

    @Override
    public boolean isEnabled() {
        // Groups always report themselves as disabled.
        return false;
    }

    @Override
    public String getId() {
        // The group name serves as the id, while getName returns null.
        return name;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isBuiltIn() {
        return false;
    }

    @Override
    public Check getExtra() {
        return null;
    }

    @Override
    public String getVersion() {
        return null;
    }

}
