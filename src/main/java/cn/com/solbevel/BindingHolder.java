package cn.com.solbevel;

/**
 * Attribute holder for a single expression, null until set.
 */
public class BindingHolder extends AstAttributes {

  private Expression expression;

  /**
   * @return the expression
   */
  public Expression getExpression() {
    return expression;
  }

  /**
   * @param expression the expression to set
   */
  public void setExpression(Expression expression) {
    this.expression = expression;
  }

}
