/*
 * Builds RuleSetFilter objects from conditions over TagSet values. normalize adds, through and,
 * each standard condition a matcher lacks: the specific check when the matcher is not specific,
 * and the negated COMPARISON and LOOP_BOUND checks when its key does not already mention them.
 * evaluate derives a condition from a Check and a FunctionCall, and normalizes it only when asked.
 */
package cn.com.solbevel;

/**
 * 结果过滤器的构造与标准化
 */

public class ResultFilters {
    
    private static final Condition<TagSet> specificMatcher = new SpecificCheckMatcher();

    // comparison类型的匹配器: like the specific matcher, it fails for a value that a comparison checked
    private static final Condition<TagSet> comparisonMatcher = new CheckExpr(RuleTypes.COMPARISON).not();
    
    // loop bound类型的匹配器: it fails for a value that bounds a loop
    private static final Condition<TagSet> loopBoundMatcher = new CheckExpr(RuleTypes.LOOP_BOUND).not();

    /**标准化输出，补上缺少的匹配条件**/
    public static Condition<TagSet> normalize(Condition<TagSet> matcher) {
        if (!matcher.isSpecific()) {
            matcher = matcher.and(specificMatcher);
        }
        // The test reads the key of the matcher as it stands after the previous step, so a key
        // that already holds COMPARISON gets no second comparison condition.
        if (!matcher.getKey().contains(RuleTypes.COMPARISON)) {
            matcher = matcher.and(comparisonMatcher);
        }
        if (!matcher.getKey().contains(RuleTypes.LOOP_BOUND)) {
            matcher = matcher.and(loopBoundMatcher);
        }
        return matcher;
    }
    
    public static RuleSetFilter evaluate(Check result, FunctionCall call, boolean normalize) {
        // 根据call求出匹配器
        Condition<TagSet> baseFilter = result.evaluate(call);
        if (normalize) {
            // 调用normalize函数，进行规则标准化
            baseFilter = normalize(baseFilter);
        }
        // 产生RuleSetFilter返回
        return new RuleSetFilter(baseFilter);
    }

    /**
     * Static fields are initialized in textual order, so these two filters must stay below the
     * matchers they use, or they would capture null.
     */
    public static final RuleSetFilter defaultFilter = new RuleSetFilter(specificMatcher);
    
    public static final RuleSetFilter strictFilter = new RuleSetFilter(
                specificMatcher.and(comparisonMatcher).and(loopBoundMatcher));
}
