/*
 * Passes a method exactly when UnusedPrivateMethodRule.isRemovableMethod returns false for it;
 * PrivateMethodCollector hands it to isReferenced.
 */
package cn.com.solbevel;

public class NegatedMethodFilter implements MatchPredicate {
    final UnusedPrivateMethodRule rule;

    public NegatedMethodFilter(UnusedPrivateMethodRule rule) {
        this.rule = rule;
    }

    @Override
    public boolean test(FunctionDescriptor node) {
        if (!rule.isRemovableMethod(node)) {
            return true;
        }
        return false;
    }
}
