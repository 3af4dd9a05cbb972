package cn.com.solbevel;

/**
 * Accepts exactly the methods UnusedFieldRule.isRemovableMethod accepts.
 */
public class RuleMethodFilter implements MatchPredicate {
    final UnusedFieldRule rule;

    public RuleMethodFilter(UnusedFieldRule rule) {
        this.rule = rule;
    }

    @Override
    public boolean test(FunctionDescriptor node) {
        return rule.isRemovableMethod(node);
    }
}
