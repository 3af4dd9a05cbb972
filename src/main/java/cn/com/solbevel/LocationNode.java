/*
 * Syntax node that refers to one AnnotatedNode through a field rather than a child; appendChild
 * stores the node as that target and rejects every other type.
 */
package cn.com.solbevel;

public class LocationNode
extends SyntaxNode {
  private AnnotatedNode target = null;

  public LocationNode(int paramInt) {
    this();
  }

  public LocationNode() {
  }

  public LocationNode(AnnotatedNode callable) {
    // Built with no location info.
    super((LocationInfo)null);
    this.target = callable;
  }

  protected LocationNode(LocationNode other) {
    super(other);
  }

  public void setTarget(AnnotatedNode a) {
    this.target = a;
  }

  public AnnotatedNode getTarget() {
    return this.target;
  }

  @Override
  public void appendChild(SyntaxNode a) {
    if (a instanceof AnnotatedNode) {
      this.setTarget((AnnotatedNode)a);
    } else {
      throw new RuntimeException("Invalid child node" + a.getClass().getName());
    }
  }

  @Override
  protected SyntaxNode cloneNode(SyntaxNode a) {
    LocationNode copy = new LocationNode(this);
    // The copy constructor leaves target null, so it is set here; the clone shares the same target
    // object.
    copy.target = this.target;
    copyFieldsTo(a, copy);
    return copy;
  }

  @Override
  protected void cloneChildren(SyntaxNode a) {
    cloneAllChildren(a);
  }

  @Override
  public Object accept(SyntaxNodeVisitor visitor, Object a) {
    return visitor.visit(this, a);
  }
}
