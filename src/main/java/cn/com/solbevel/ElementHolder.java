package cn.com.solbevel;

/**
 * Attribute holder for a single element, null until set.
 */
public class ElementHolder extends AstAttributes {

  private Element2 element;

  /**
   * @return the element
   */
  public Element2 getElement() {
    return element;
  }

  /**
   * @param element the element to set
   */
  public void setElement(Element2 element) {
    this.element = element;
  }

}
