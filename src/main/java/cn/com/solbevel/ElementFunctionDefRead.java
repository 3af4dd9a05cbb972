package cn.com.solbevel;

/**
 * Read action over one property access. The element must be non-null for toString.
 */
public final class ElementFunctionDefRead extends Action {
  public ElementFunctionDefRead(PropertyAccess property) {
    this.element = property;
  }

  @Override
  public String toString() {
    return "ElementFunctionDef.Read{" + this.element.toString() + '}';
  }

  /**
   * The element access involved;
   * may be either a complete or a partial definition.
   */
  public PropertyAccess element;
}
