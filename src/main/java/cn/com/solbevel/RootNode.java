package cn.com.solbevel;

/**
 * The root node starts a chain; it is its own root and has empty input and output paths.
 */
public abstract class RootNode extends PathChainNode {

  final DataFlowSolver solver;

  protected RootNode(DataFlowSolver context) {
    this(context, null);
  }

  /**
   * A root has no parent, empty paths, depth 1 and no anchor; its constraint may be null.
   */
  protected RootNode(DataFlowSolver context, PathConstraint constraint) {
    super(context, constraint);
    solver = context;
  }

  @Override
  public abstract int hashCode();

  @Override
  public abstract boolean equals(Object o);
}
