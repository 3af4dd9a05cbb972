/*
 * Wraps one ResolvedType expression as a terminal statement, keeping it in an ExprWrapper that
 * initFields installs as the node's info. setInner stores the expression, attaches it to this node
 * and signals a change, and both copy and replaceChild go through it. The node always reports
 * exactly one child, at index 0.
 */
package cn.com.solbevel;

/** Statement that wraps a single expression. */
public class CastNode extends TerminalStatement {
  public CastNode() { }

  public CastNode(LocationInfo li) {
    super(li);
  }

  @Override
  protected void initFields() {
    info = new ExprWrapper();
  }

  public ExprWrapper getWrapperData() {
    return (ExprWrapper) info;
  }

  public void setWrapperData(ExprWrapper data) {
    this.info = data;
  }

  public CastNode copy() {
    final CastNode result = new CastNode(this);
    // The copied expression is attached to the new node through setInner, so the copy gets its own
    // child rather than the original one.
    result.setInner(getLinkedNode().copy());
    copyAttributesTo(result);
    return result;
  }

  @Override
  public boolean isSynthetic() {
    assert getLinkedNode() != null; return true;
  }

  public void setInner(ResolvedType source) {
    getWrapperData().setWrappedExpr(source);
    source.attachToParent(this);
    notifyChanged();
  }

  @Override
  public ResolvedType getLinkedNode() {
    return getWrapperData().getWrappedExpr();
  }

  @Override
  public int getChildCount() {
    return 1;
  }

  @Override
  public ProgramNode getChild(int i) {
    if (i == 0)
      return getLinkedNode();
    throw new IndexOutOfBoundsException("" + i);
  }

  @Override
  public int indexOfChild(ProgramNode child) {
    return (child == getLinkedNode()) ? 0 : -1;
  }

  @Override
  public void replaceChild(ProgramNode curr, ProgramNode next) {
    if (curr != getLinkedNode())
      throw new IllegalArgumentException(curr.toString());
    setInner((ResolvedType) next);
    // The old child is detached only after setInner has attached the replacement and signalled the
    // change.
    curr.attachToParent(null);
  }

  @Override
  public <P, R> R accept(NodeVisitor<P, R> v, P data) {
    return v.visit(this, data);
  }

  @Override
  public EmptyDataNode initialize() {
    return getWrapperData();
  }

  @Override
  public AstAttributes getInfo() {
    return getWrapperData();
  }

  @Override
  public TerminalStatement duplicate() {
    return copy();
  }
  @Override
  public Object clone() {
    return copy();
  }
  @Override
  public ProgramNode copyNode() {
    return copy();
  }
  @Override
  public Statement copyStatement() {
    return copy();
  }
}
