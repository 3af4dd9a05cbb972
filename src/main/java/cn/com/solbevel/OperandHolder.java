/*
 * Holds two values for AST attribute subclasses: getLeft and setLeft access the Expression stored
 * as key, and getRight and setRight access the ResolvedType stored as value.
 */
package cn.com.solbevel;

/**
 * Abstract key/value attribute holder; both values are null until set.
 */
public abstract class OperandHolder extends AstAttributes {

  private Expression key;
  private ResolvedType value;

  /**
   * @return the key
   */
  public Expression getLeft() {
    return key;
  }

  /**
   * @param key the key to set
   */
  public void setLeft(Expression key) {
    this.key = key;
  }

  /**
   * @return the value
   */
  public ResolvedType getRight() {
    return value;
  }

  /**
   * @param value the value to set
   */
  public void setRight(ResolvedType value) {
    this.value = value;
  }

}
