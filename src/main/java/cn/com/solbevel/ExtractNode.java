package cn.com.solbevel;

/**
 * A fact node that extracts the specified path from the parent flow-set. This indicates
 * that we are only interested in tracking a part of the parent output flowset.
 */
public class ExtractNode extends PathChainNode implements KillMarker {

  final DataFlowSolver solver;

  public final ElementPath path;

  public ExtractNode(DataFlowSolver context, PathChainNode parent, ElementPath path)
      throws ConflictException {
    // split runs first and throws ConflictException on a mismatch. The node takes the result's
    // paths and constraint, with no kill anchor.
    super(context, parent, parent.getRoot(), parent.split(path));
    solver = context;
    // Also rejected when the parent's kill set already covers the path.
    if (parent.dependsOn(path)) {
      throw DataFlowSolver.CONFLICT;
    }
    this.path = path;
  }

  @Override
  public String toString() {
    return "Extract(" + path + ")";
  }

  /**
   * Equal by path alone, whatever the parent.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    ExtractNode other = (ExtractNode) o;
    return path.equals(other.path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }
}
