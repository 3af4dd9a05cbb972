/*
 * Represents an if statement as a tree node whose data lives in an IfData record. Each setter
 * stores a child there, attaches it to this node and signals a change. getChild, getChildCount,
 * indexOfChild and replaceChild expose the children by index, with index 2 present only when
 * getThird returns a block. copy, clone, copyNode and copyStatement all return copy(), and accept
 * calls the visitor's PairNode overload.
 */
package cn.com.solbevel;

/**
 * An if statement: a condition (first), the block taken when it holds (second) and, in the
 * subclass TripleNode, the else block (third). Built on the model of Link.
 */
public class PairNode extends BinaryExpr {

  /** Name of the variable that a C++ exception check compares, as CatchJumpInserter builds it. */
  private static final String CPP_EXCEPTION_VAR = "~t~cplusplus~exception";

  /**
   * All node data is here. getInfo returns this record, and setState replaces it without attaching
   * the new record's children.
   */
  private IfData state;

  public PairNode() {
  }

  public PairNode(LocationInfo info) {
    super(info);
  }

  @Override
  protected void initFields() {
    this.state = new IfData();
  }

  public IfData getState() {
    return state;
  }

  public void setState(IfData state) {
    this.state = state;
  }

  /**
   * The condition and the then block are copied; TripleNode copies its else block too.
   */
  public PairNode copy() {
    PairNode node = new PairNode(this);
    copyPartsTo(node);
    return node;
  }

  protected void copyPartsTo(PairNode node) {
    // The copy's setters attach the parts to the new node, which gives it its own parent links.
    node.setFirst(initialize().copy());
    node.setSecond(getSecond().initialize());
    node.setFlag(isGeneratedToString());
    copyAttributesTo(node);
  }

  @Override
  public ResolvedType initialize() {
    // Only returns the stored condition. getChild(0), indexOfChild and isCppExceptionCheck all
    // read the condition through it.
    return getState().getCondition();
  }

  public void setFirst(ResolvedType condition) {
    getState().setCondition(condition);
    // The condition must be non-null, because attachToParent is called on it.
    condition.attachToParent(this);
    notifyChanged();
  }

  public Block getSecond() {
    return getState().getThenBlock();
  }

  public void setSecond(Block then) {
    getState().setThenBlock(then);
    then.attachToParent(this);
    notifyChanged();
  }

  /** An if without else has no third block. */
  public Block getThird() {
    return null;
  }

  /** Set by the front end on an if that it generated itself (a native one). */
  public void setFlag(boolean generated) {
    getState().setGenerated(generated);
  }

  public boolean isGeneratedToString() {
    return getState().isGenerated();
  }

  /**
   * True for the "var == n" check that CatchJumpInserter puts before a catch jump.
   */
  public boolean isCppExceptionCheck() {
    ResolvedType condition = initialize();
    if (!(condition instanceof OperatorExpression)
        || ((OperatorExpression) condition).getSymbol() != Operator.EQUAL) {
      return false;
    }
    // Only the left operand is checked; the compared value on the right can be anything.
    ResolvedType left = ((OperatorExpression) condition).getOperand();
    return left instanceof VarNode && CPP_EXCEPTION_VAR.equals(((VarNode) left).getVarName());
  }

  /**
   * The then block's basic block, when it follows this node's block; else null.
   */
  @Override
  public BasicBlock getFirstType() {
    BasicBlock block = getSecond().getBasicBlock();
    // Example: when the then block's basic block is not among this block's successors, the method
    // gives null rather than a block elsewhere in the graph.
    if (block != null && !getBasicBlock().getSuccs().contains(block)) {
      block = null;
    }
    return block;
  }

  @Override
  public boolean isSymmetric() {
    return false;
  }

  @Override
  public ProgramNode getChild(int i) {
    switch (i) {
    case 0:
      return initialize();
    case 1:
      return getSecond();
    case 2:
      // Without a third block, case 2 falls through to default, so index 2 throws like any other
      // index out of range.
      if (getThird() != null) {
        return getThird();
      }
    default:
      throw new IndexOutOfBoundsException(i + "");
    }
  }

  @Override
  public int getChildCount() {
    return getThird() == null ? 2 : 3;
  }

  @Override
  public int indexOfChild(ProgramNode child) {
    if (child == initialize()) {
      return 0;
    } else if (child == getSecond()) {
      return 1;
    } else if (child != null && child == getThird()) {
      return 2;
    }
    return -1;
  }

  @Override
  public void replaceChild(ProgramNode child, ProgramNode toNode) {
    if (child == initialize()) {
      setFirst((ResolvedType) toNode);
    } else if (child == getSecond()) {
      setSecond((Block) toNode);
    } else {
      // Only the condition and the then block can be replaced here; anything else, including a
      // third block, throws.
      throw new IllegalArgumentException(child.toString());
    }
    // The old child is detached after the new one is attached, so it no longer reports this node
    // as its parent.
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

  /**
   * The condition, the then block and the front end's generated flag; null until set.
   */
  public static class IfData extends AstAttributes {
    private ResolvedType condition;
    private Block thenBlock;
    /**
     * Stored here but neither read nor written by PairNode itself.
     */
    private Block elseBlock;
    private boolean generated;

    public ResolvedType getCondition() {
      return condition;
    }

    public void setCondition(ResolvedType condition) {
      this.condition = condition;
    }

    public Block getThenBlock() {
      return thenBlock;
    }

    public void setThenBlock(Block thenBlock) {
      this.thenBlock = thenBlock;
    }

    public Block getElseBlock() {
      return elseBlock;
    }

    public void setElseBlock(Block elseBlock) {
      this.elseBlock = elseBlock;
    }

    public boolean isGenerated() {
      return generated;
    }

    public void setGenerated(boolean generated) {
      this.generated = generated;
    }
  }
}
