package cn.com.solbevel;

/**
 * Abstract key/value attribute holder; both values are null until set.
 */
public abstract class Binding3 extends AstAttributes {

  private Expression key;
  private ResolvedType value;

  /**
   * @return the key
   */
  public Expression getKey() {
    return key;
  }

  /**
   * @param key the key to set
   */
  public void setKey(Expression key) {
    this.key = key;
  }

  /**
   * @return the value
   */
  public ResolvedType getValue() {
    return value;
  }

  /**
   * @param value the value to set
   */
  public void setValue(ResolvedType value) {
    this.value = value;
  }

}
