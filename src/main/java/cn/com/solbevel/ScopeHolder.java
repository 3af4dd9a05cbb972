package cn.com.solbevel;

/**
 * Attribute holder for a single scope node, with plain field access.
 */
public class ScopeHolder extends AstAttributes {

  private CompositeNode scope;

  /**
   * @return the scope
   */
  public CompositeNode getScope() {
    return scope;
  }

  /**
   * @param scope the scope to set
   */
  public void setScope(CompositeNode scope) {
    this.scope = scope;
  }

}
