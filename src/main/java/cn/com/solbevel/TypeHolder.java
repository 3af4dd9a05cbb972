package cn.com.solbevel;

/**
 * Assignment data that also holds a resolved value, null until set.
 */
public class TypeHolder extends AssignmentData {

  private ResolvedType value;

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
