/*
 * Syntax node for a function declaration that keeps an AnnotatedNode target as its first child and
 * a CodeBlock as its last; appendChild routes each child to setTarget or setInfo, which replace
 * any existing one, and rejects every other type.
 */
package cn.com.solbevel;

public class FunctionDeclaration
extends LabeledCallableNode {
  boolean flagged = false;

  /**
   * The int argument is ignored; this behaves like the no-argument constructor.
   */
  public FunctionDeclaration(int paramInt) {
    this();
  }

  public FunctionDeclaration() {
  }

  public FunctionDeclaration(LocationInfo info) {
    super(info);
  }

  protected FunctionDeclaration(FunctionDeclaration other) {
    super(other);
  }

  /**
   * Returns a new, unattached CodeBlock when none is present, so edits to it are lost unless it is
   * passed to setInfo.
   */
  public CodeBlock getInfo() {
    if (this.lastChild instanceof CodeBlock) {
      return (CodeBlock)this.lastChild;
    }
    return new CodeBlock();
  }

  public void setInfo(CodeBlock info) {
    if (this.lastChild instanceof CodeBlock) {
      this.removeChild(this.lastChild);
    }
    // Goes to the superclass appendChild, since this class's own override would route a CodeBlock
    // back into setInfo endlessly.
    super.appendChild(info);
  }

  @Override
  public AnnotatedNode getCallable() {
    return (AnnotatedNode)this.firstChild;
  }

  public void setTarget(AnnotatedNode callNode) {
    if (this.firstChild instanceof AnnotatedNode) {
      this.removeChild(this.firstChild);
    }
    super.addChild(callNode, 0);
  }

  @Override
  public void appendChild(SyntaxNode node) {
    if (node instanceof CodeBlock) {
      this.setInfo((CodeBlock)node);
    } else if (node instanceof AnnotatedNode) {
      this.setTarget((AnnotatedNode)node);
    } else {
      throw new RuntimeException("Invalid child node: " + node.getClass().getName() + " at: " + node.getSourceInfo());
    }
  }

  @Override
  protected SyntaxNode cloneNode(SyntaxNode a) {
    // flagged isn't carried over here, so a clone starts unflagged.
    FunctionDeclaration fd = new FunctionDeclaration(this);
    this.copyFieldsTo(a, fd);
    return fd;
  }

  @Override
  protected void cloneChildren(SyntaxNode a) {
    cloneAllChildren(a);
  }

  @Override
  public Object accept(SyntaxNodeVisitor visitor, Object a) {
    return visitor.visit(this, a);
  }

  public boolean isForwardRef() {
    String name = this.getLabel();
    if (name != null && name.startsWith("F~~")) {
      return true;
    }
    return false;
  }

  public void setFlagged(boolean flagged) {
    this.flagged = flagged;
  }

  public boolean isFlagged() {
    return this.flagged;
  }
}
