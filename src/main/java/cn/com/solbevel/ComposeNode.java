/*
 * Represents a chain step that puts a fixed pattern in front of the parent's input path and keeps
 * the parent's root, output path and constraint. ComposeNodeFactory creates these nodes, and
 * equality and hashing look only at the pattern.
 */
package cn.com.solbevel;

/**
 * The compose node prefixes the input path of its parent with a pattern.
 */
public class ComposeNode extends PathChainNode implements KillMarker {

  final DataFlowSolver solver;

  public final ElementPath pattern;

  public ComposeNode(DataFlowSolver context, PathChainNode parent, ElementPath pattern) {
    // The new input path is the pattern followed by the parent's input; for example, pattern a and
    // parent input b give a.b.
    super(context, parent, parent.getRoot(),
        ElementPath.concat(pattern, parent.getInputPath()), parent.getOutputPath(),
        parent.constraint, null);
    solver = context;
    this.pattern = pattern;
  }

  @Override
  public String toString() {
    return "Compose(" + pattern + ")";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    ComposeNode other = (ComposeNode) o;
    // Only the pattern is compared, so compose nodes built on different parents are equal when
    // their patterns match.
    return pattern.equals(other.pattern);
  }

  @Override
  public int hashCode() {
    return pattern.hashCode();
  }
}
