/*
 * Path-chain node that records, as bits in a BitSet, which access paths are killed. Bits are taken
 * from the solver's ids for those paths. Kills collapse onto the nearest non-kill ancestor and
 * accumulate the bits of earlier kills and of that ancestor's anchor.
 */
package cn.com.solbevel;

import java.util.BitSet;

public class KillSet extends PathChainNode implements KillMarker {
  public final BitSet killed = new BitSet();
  final DataFlowSolver owner;

  /**
   * A KillSet parent is skipped and its own parent used, so repeated kills stay siblings under one
   * non-kill node. The root, paths, constraint and anchor are still taken from the given parent.
   */
  public KillSet(DataFlowSolver owner, PathChainNode parent, ElementPath accessPath) throws ConflictException {
    super(
        owner,
        parent instanceof KillSet ? parent.getParent() : parent,
        parent.getRoot(),
        parent.getInputPath(),
        parent.getOutputPath(),
        parent.constraint,
        parent.getAnchor());
    this.owner = owner;

    // Creation is rejected when DataFlowSolver.isPrefix(accessPath, parent input path) holds; no
    // node is built then.
    if (DataFlowSolver.isPrefix(accessPath, parent.getInputPath())) {
      throw DataFlowSolver.CONFLICT;
    }

    // The bits are merged in order: the previous kill's bits, then the effective parent's anchor
    // bits, then this path's own id.
    if (parent instanceof KillSet) {
      this.killed.or(((KillSet) parent).killed);
    }
    if (getParent().getAnchor() != null) {
      this.killed.or(getParent().getAnchor().killed);
    }

    this.killed.set(owner.idOf(accessPath));
  }

  @Override
  public String toString() {
    return "Kill()";
  }

  /**
   * Identity is the killed bit set alone, so two kills of the same paths under different parents
   * are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    KillSet killSet = (KillSet) o;
    return killed.equals(killSet.killed);
  }

  @Override
  public int hashCode() {
    return killed.hashCode();
  }
}
