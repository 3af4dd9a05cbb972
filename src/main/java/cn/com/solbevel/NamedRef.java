package cn.com.solbevel;

/**
 * Attribute holder for a single string value, null until set.
 */
public class NamedRef extends AstAttributes {

  private String value;

  /**
   * @return the value
   */
  public String getValue() {
    return value;
  }

  /**
   * @param value the value to set
   */
  public void setValue(String value) {
    this.value = value;
  }

}
