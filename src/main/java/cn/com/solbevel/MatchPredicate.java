package cn.com.solbevel;

/**
 * Tests one function descriptor; SecurityRule.isReferenced uses it to filter neighbors.
 */
public interface MatchPredicate {
  boolean test(FunctionDescriptor descriptor);
}
