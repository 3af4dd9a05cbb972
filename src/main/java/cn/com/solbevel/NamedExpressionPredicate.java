package cn.com.solbevel;

/**
 * Tests a NamedExpression, answering true for those it accepts.
 */
public interface NamedExpressionPredicate {
  boolean test(NamedExpression expression);
}
