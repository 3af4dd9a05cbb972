/*
 * Wraps a chain node as a lattice value whose identity is the node's root, constraint, input path
 * and output path. Equality and hashing use those same four parts, so facts from different chains
 * with matching root, paths and constraint collapse into one entry in hash sets. Meet chooses
 * between two facts by node depth.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

/**
 * A confluent state of the lattice.
 */
public class Fact {

  public final PathChainNode node;

  protected Fact(PathChainNode node) {
    this.node = node;
  }

  /**
   * The node with the smaller depth wins; for example, depths 2 and 5 return the depth-2 fact. On
   * equal depth, every branch below returns the argument, whatever its root, paths or constraint.
   */
  public Fact meet(Fact other) {
    // the shallower node wins.

    if (node.getDepth() < other.node.getDepth()) {
      // this one wins.
      return this;
    } else if (node.getDepth() > other.node.getDepth()) {
      return other;
    }
    // both have the same depth - the other fact is taken.

    if (!node.getRoot().equals(other.node.getRoot())) {
      return other;
    }

    if (!node.getInputPath().equals(other.node.getInputPath()) ||
        !node.getOutputPath().equals(other.node.getOutputPath())) {
      return other;
    }

    if (!CompareUtils.equalsSafely(node.constraint, other.node.constraint)) {
      return other;
    }

    return other;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Fact)) {
      return false;
    }

    PathChainNode other = ((Fact) o).node;
    if (!CompareUtils.equalsSafely(node.getRoot(), other.getRoot()) ||
        !CompareUtils.equalsSafely(node.constraint, other.constraint) ||
        !node.getInputPath().equals(other.getInputPath()) ||
        !node.getOutputPath().equals(other.getOutputPath())) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A null constraint hashes as 0, while the root and both paths are dereferenced directly here
    // and in equals.
    int h = (node.constraint != null) ? node.constraint.hashCode() : 0;
    h = h * 23 + node.getRoot().hashCode();
    h = 31 * h + node.getInputPath().hashCode();
    h = 31 * h + node.getOutputPath().hashCode();
    return h;
  }

  @Override
  public String toString() {
    return node.getRoot() + " / " + node.getInputPath() + " / " +
        node.getOutputPath();
  }
}
