/*
 * A condition on tag sets that tests for a single rule tag. matches checks one set. evaluate
 * compares the state before and the state after an event and gives a three-way MatchResult.
 * collectLabels reports the tag's name for whoever gathers the labels a condition uses.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.MatchResult;

import java.util.Collection;

/**
 * This condition will match if a tag set contains a particular rule tag.
 */
public final class CheckExpr extends Condition<TagSet> {

    /**
     * Set once by the constructor and never changed; getRule, matches, evaluate and collectLabels
     * all read it.
     */
    private Tag rule;

    /**
     * Creates a CheckRule condition for the given rule.
     * 
     * @param rule The rule to check.
     */
    public CheckExpr(Tag rule) {
        // The condition's own tag set holds only the rule tag.
        super(new TagSet(rule));
        this.rule = rule;
    }

    /** {@inheritDoc} */
    @Override
    public boolean matches(TagSet input) {
        // input must not be null, since contains is called on it directly.
        return input.contains(rule);
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * The logic behind this method is:
     * <ul>
     * <li>If <b>before</b> contains the tag, return MATCH.</li>
     * <li>
     * Otherwise, if <b>after</b> is given and does not contain the tag, return
     * NO_MATCH.</li>
     * <li>
     * Otherwise, return UNKNOWN.</li>
     * </ul>
     * </p>
     */
    @Override
    public MatchResult evaluate(TagSet before, TagSet after) {
        // A tag in before gives MATCH even when after is given and lacks the tag.
        if (before.contains(rule)) {
            // Example: before {x}, after {} gives MATCH.
            return MatchResult.MATCH;
        }
        // tag not in before
        // check after
        if (after != null && !after.contains(rule)) {
            // Example: before {}, after {} gives NO_MATCH.
            return MatchResult.NO_MATCH;
        }
        // no after, or tag in after
        return MatchResult.UNKNOWN;
    }

    @Override
    public void collectLabels(Collection sink) {
        // Adds the tag's name, not the Tag object, to the raw collection.
        sink.add(rule.getName());
    }

    @Override
    public String toString() {
        // Prints the tag through its own toString, for example check(x) when the tag prints as x.
        return "check(" + rule + ")";
    }

    public Tag getRule() {
        return rule;
    }
}
