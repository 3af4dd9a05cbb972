package cn.com.solbevel;

/**
 * Declaration data that also carries a resolved type, null until set.
 */
public class TypeDeclaration extends FunctionCallData {

  private ResolvedType type;

  /**
   * @return the type
   */
  public ResolvedType getType() {
    return type;
  }

  /**
   * @param type the type to set
   */
  public void setType(ResolvedType type) {
    this.type = type;
  }

}
