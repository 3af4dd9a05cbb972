package cn.com.solbevel;

/**
 * Attribute holder for an abstract flag, an element and a code block. The flag defaults to false
 * and the references are null until set.
 */
public class FlagRef extends AstAttributes {

  private boolean isAbstract;
  private VariableDeclaration element;
  private Block code;

  /**
   * @return the isAbstract
   */
  public boolean isEllipsis() {
    return isAbstract;
  }

  /**
   * @param isAbstract the isAbstract to set
   */
  public void setEllipsis(boolean isAbstract) {
    this.isAbstract = isAbstract;
  }

  /**
   * @return the element
   */
  public VariableDeclaration getExceptionVariable() {
    return element;
  }

  /**
   * @param element the element to set
   */
  public void setExceptionVariable(VariableDeclaration element) {
    this.element = element;
  }

  /**
   * @return the code
   */
  public Block getCatchBlock() {
    return code;
  }

  /**
   * @param code the code to set
   */
  public void setCatchBlock(Block code) {
    this.code = code;
  }

}
