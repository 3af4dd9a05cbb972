package cn.com.solbevel;

/**
 * Key/value attribute holder with three independent flags that default to false. Setters store the
 * given references, and nothing checks whether the flags are consistent with each other.
 */
public class FlaggedBinding extends AstAttributes {

  private Expression key;
  private ResolvedType value;
  private boolean isStatic;
  private boolean isFinal;
  private boolean isConst;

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

  /**
   * @return the isStatic
   */
  public boolean isStatic() {
    return isStatic;
  }

  /**
   * @param isStatic the isStatic to set
   */
  public void setStatic(boolean isStatic) {
    this.isStatic = isStatic;
  }

  /**
   * @return the isFinal
   */
  public boolean isFinal() {
    return isFinal;
  }

  /**
   * @param isFinal the isFinal to set
   */
  public void setFinal(boolean isFinal) {
    this.isFinal = isFinal;
  }

  /**
   * @return the isConst
   */
  public boolean isConst() {
    return isConst;
  }

  /**
   * @param isConst the isConst to set
   */
  public void setConst(boolean isConst) {
    this.isConst = isConst;
  }

}
