package cn.com.solbevel;

/**
 * Pairs a name with an expression; both are set at construction and exposed only through getters.
 */
public class NamedExpression {
  private String name;
  private Expression expression;

  public NamedExpression(final String name, final Expression expression) {
    this.name = name;
    this.expression = expression;
  }
  
  public String getName() {
    return this.name;
  }
  
  public Expression getExpression() {
    return this.expression;
  }
}
