/*
 * Extends the if-statement node with a third child, the else block, which is kept in the shared
 * node state. Setting it reparents the block and signals the change.
 */
package cn.com.solbevel;

/**
 * An if statement with an else block (third).
 */
public class TripleNode extends PairNode {

  public TripleNode() {
  }

  public TripleNode(LocationInfo info) {
    super(info);
  }

  @Override
  public TripleNode copy() {
    TripleNode node = new TripleNode(this);
    copyPartsTo(node);
    // The else block is initialized apart from copyPartsTo and attached through setThird. A node
    // without an else block throws here.
    node.setThird(getThird().initialize());
    return node;
  }

  @Override
  public Block getThird() {
    return getState().getElseBlock();
  }

  public void setThird(Block elseBlock) {
    getState().setElseBlock(elseBlock);
    elseBlock.attachToParent(this);
    notifyChanged();
  }

  @Override
  public void replaceChild(ProgramNode child, ProgramNode toNode) {
    // The child is matched by identity. The old else block is detached only after the new one has
    // been attached.
    if (child != null && child == getThird()) {
      setThird((Block) toNode);
      child.attachToParent(null);
    } else {
      super.replaceChild(child, toNode);
    }
  }

  @Override
  public <P, R> R accept(NodeVisitor<P, R> visitor, P data) {
    return visitor.visit(this, data);
  }
}
