package cn.com.solbevel;

/**
 * Abstract holder for scope, name and range. All three are null until set, and the setters perform
 * no validation.
 */
public abstract class NamedHolder extends AstAttributes {

  private CompositeNode scope;
  private String name;
  private FieldMeta range;

  /**
   * @return the scope
   */
  public CompositeNode getOwnerTypeNode() {
    return scope;
  }

  /**
   * @param scope the scope to set
   */
  public void setOwnerTypeNode(CompositeNode scope) {
    this.scope = scope;
  }

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @param name the name to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return the range
   */
  public FieldMeta getFieldMeta() {
    return range;
  }

  /**
   * @param range the range to set
   */
  public void setFieldMeta(FieldMeta range) {
    this.range = range;
  }

}
