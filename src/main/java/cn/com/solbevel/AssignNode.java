package cn.com.solbevel;

/**
 * The {@code AssignNode} is used to represent an assignment in the code.
 */
public final class AssignNode extends PathChainNode {

  final DataFlowSolver solver;

  /**
   * The assignment this node stands for.
   */
  public final AssignBase<ResolvedType> target;

  public AssignNode(DataFlowSolver context, PathChainNode parent, AssignBase target)
      throws ConflictException {
    super(context, parent);
    solver = context;
    this.target = target;
    // Runs after target is set, because the cycle check calls equals, which compares targets. A
    // repeated pattern in the chain throws ConflictException.
    checkAcyclic();
  }

  @Override
  public String toString() {
    return "Assign @ " + target.lhs.getLocation().getShortLocation();
  }

  /**
   * Equality and hash depend only on the assignment, not on the parent or the paths.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    AssignNode other = (AssignNode) o;
    return target.equals(other.target);
  }

  @Override
  public int hashCode() {
    return target.hashCode();
  }
}
