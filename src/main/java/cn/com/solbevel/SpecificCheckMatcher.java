package cn.com.solbevel;

import cn.com.solbevel.util.MatchResult;

/**
 * This class fails for tag sets that contain a specific, non-general check.
 * 
 */
final class SpecificCheckMatcher extends Condition<TagSet> {

    /** Constructor that just calls the super class. */
    SpecificCheckMatcher() {
        // This matcher carries no tags of its own.
        super(TagSet.EMPTY);
    }

    @Override
    protected boolean isSpecific() {
        return true;
    }

    @Override
    public MatchResult evaluate(TagSet before, TagSet after) {
        boolean matches = false;
        // An empty before or a null after always gives MATCH. Only after is scanned for specific
        // rules.
        if (!before.isEmpty() && after != null) {
            matches = hasSpecificRule(after);
        }
        return matches ? MatchResult.NO_MATCH : MatchResult.MATCH;
    }

    @Override
    public boolean matches(TagSet input) {
        if (!input.isEmpty() && hasSpecificRule(input)) {
            return false;
        }
        // empty sets and sets without a specific check match
        return true;
    }

    /**
     * Any GENERAL tag makes the result false, whatever its position. For example, {specific,
     * general} and {general, specific} both give false.
     */
    private boolean hasSpecificRule(TagSet tags) {
        boolean result = false;
        for (Tag rule : tags) {
            // Levels other than GENERAL and SPECIFIC leave the result unchanged.
            RuleLevel level = RuleLoader.getRuleLevel(rule.getName());
            if (level == RuleLevel.GENERAL) {
                result = false;
                break;
            } else if (level == RuleLevel.SPECIFIC) {
                // comparison and loop-bound checks don't count on their own
                if (!rule.equals(RuleTypes.COMPARISON)
                    && !rule.equals(RuleTypes.LOOP_BOUND)) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "checkSpecific()";
    }
}
