/*
 * Binary expression node with two children, the expression at index 0 and a tail Block at index 1,
 * both kept in an ExprTailData record that getInfo also returns as the node's attributes. The
 * setters attach the new child to this node and call notifyChanged, replaceChild goes through
 * them, and all three copy methods delegate to copy.
 */
package cn.com.solbevel;

/**
 * A binary expression node holding an expression and a tail block.
 */
public class Link extends BinaryExpr {

  private ExprTailData state;

  public Link() {
  }

  public void setState(ExprTailData state) {
    this.state = state;
  }

  public Link(LocationInfo info) {
    super(info);
  }

  @Override
  protected void initFields() {
    // Gives the node an empty record, which initialize and getTail read through getState.
    this.state = new ExprTailData();
  }

  /**
   * @return the state
   */
  public ExprTailData getState() {
    return state;
  }

  public Link copy() {
    Link link = new Link(this);
    
    // The copy's expression is a copy of this one and its tail is whatever the tail's initialize
    // returns; the setters attach both to the copy before attributes are copied.
    link.setExpr(initialize().copy());
    link.setTailNode(getTail().initialize());
    copyAttributesTo(link);
    return link;
  }

  public Block getTail() {
    return getState().getTailNode();
  }

  public void setTailNode(Block tail) {
    getState().setTailNode(tail);
    tail.attachToParent(this);
    notifyChanged();
  }

  @Override
  public ResolvedType initialize() {
    return getState().getExpr();
  }

  public void setExpr(ResolvedType sub) {
    getState().setExpr(sub);
    sub.attachToParent(this);
    notifyChanged();
  }

  @Override
  public BasicBlock getFirstType() {
    // Null when the tail has no basic block; otherwise this node must have a basic block, since
    // its successors are read.
    BasicBlock block = getTail().getBasicBlock();
    if (block != null) {
      if (!getBasicBlock().getSuccs().contains(block)) {
        // The tail's block only counts when it follows this block.
        block = null;
      }
    }
    return block;
  }

  @Override
  public boolean isSymmetric() {
    String label = getLabel();
    // Only a non-null label with this prefix makes the node symmetric.
    if (label != null && label.startsWith("F~~")) {
      return true;
    }
    return false;
  }

  @Override
  public ProgramNode getChild(int i) {
    switch (i) {
    case 0:
      return initialize();
    case 1:
      return getTail();
    default:
      throw new IndexOutOfBoundsException(i + "");
    }

  }

  @Override
  public final int getChildCount() {
    return 2;
  }

  @Override
  public int indexOfChild(ProgramNode child) {
    // Children are matched by identity, so an equal but distinct node gives -1.
    if (child == initialize()) {
      return 0;
    } else if (child == getTail()) {
      return 1;
    }
    return -1;
  }

  @Override
  public void replaceChild(ProgramNode child, ProgramNode toNode) {
    if (child == initialize()) {
      setExpr((ResolvedType) toNode);
    } else if (child == getTail()) {
      setTailNode((Block) toNode);
    } else {
      throw new IllegalArgumentException(child.toString());
    }
    // The old child is detached only after the setter has attached the new one; an unknown child
    // throws before anything changes.
    child.attachToParent(null);
  }

  @Override
  public <P, R> R accept(NodeVisitor<P, R> visitor, P data) {
    return visitor.visit(this, data);
  }

  @Override
  public AstAttributes getInfo() {
    return getState();
  }

  @Override
  public Statement copyStatement() {  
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

}
