package cn.com.solbevel;

/**
 * Attribute holder for a single element, null until set.
 */
public class ElementHolder extends AstAttributes {

  private VariableDeclaration element;

  /**
   * @return the element
   */
  public VariableDeclaration getElement() {
    return element;
  }

  /**
   * @param element the element to set
   */
  public void setElement(VariableDeclaration element) {
    this.element = element;
  }

}
