package cn.com.solbevel;

/**
 * Wrapper for conditions on tag sets.
 * 
 */
public final class RuleSetFilter extends ConditionWrapper<TagSet> {
    /**
     * Creates a wrapper for a TagSet condition.
     * 
     * @param condition The condition to wrap.
     */
    public RuleSetFilter(Condition<TagSet> condition) {
        // All behaviour comes from ConditionWrapper; this only fixes the type to TagSet.
        super(condition);
    }
}
