/*
 * Wraps known string fragments as a dataflow root node, and takes its printing, equality and
 * hashing from those fragments.
 */
package cn.com.solbevel;

/**
 * A root node for a string value whose fragments are known.
 */
final class FragmentValueNode extends RootNode {

  final StringFragments fragments;

  FragmentValueNode(DataFlowSolver context, StringFragments fragments) {
    super(context);
    this.fragments = fragments;
  }

  @Override
  public String toString() {
    return "Fragments(" + fragments + ")";
  }

  @Override
  public boolean equals(Object o) {
    // The solver context is ignored, so two nodes with equal fragments from different solvers are
    // equal.
    return o instanceof FragmentValueNode && fragments.equals(((FragmentValueNode) o).fragments);
  }

  @Override
  public int hashCode() {
    return fragments.hashCode();
  }
}
