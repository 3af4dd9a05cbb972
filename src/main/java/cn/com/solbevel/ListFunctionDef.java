package cn.com.solbevel;

import java.util.List;

public abstract class ListFunctionDef extends SimpleConstraint {
  public NodeRef getResolved() {
    return this.resolved;
  }

  public void setResolved(NodeRef resolved) {
    this.resolved = resolved;
  }

  /**
   * Stays null until setResolved is called. A partial definition then returns no default values.
   */
  private NodeRef resolved = null;

  /**
   * The first argument.
   */
  protected Fragment primary;

  /** The second argument, if applicable. */
  protected Fragment secondary;

  /** The third argument, if applicable. */
  protected Fragment tertiary;

  /**
   * The kind of operation that is performed on the list.
   */
  protected ListMethod operation;

  /**
   * Secondary and tertiary may be null when an operation takes fewer arguments. Primary is read by
   * every operation except INIT.
   */
  protected ListFunctionDef(Fragment primary, Fragment secondary, Fragment tertiary,
      ListMethod operation) {
    super();
    this.primary = primary;
    this.secondary = secondary;
    this.tertiary = tertiary;
    this.operation = operation;
  }

  /**
   * The access path this definition applies to.
   */
  public abstract ElementPath getKind();

  public abstract List<PathChainNode> resolve(ExpressionValueAnalyzer context);
}
