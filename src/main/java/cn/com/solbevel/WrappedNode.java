/*
 * Gives a program node hash and equality behaviour suited for use as a map key, with the tree size
 * as the hash. The wrapper is cached on the node under an attribute, so repeated wrap calls on one
 * node return the same object.
 */
package cn.com.solbevel;

import java.io.Serializable;

public class WrappedNode implements Serializable {
  public static WrappedNode wrap(ProgramNode target) {
    WrappedNode n = target.getObjectAttribute(CACHE);
    // A cached wrapper whose node is a different object is replaced and re-cached.
    if (n == null || n.node != target) {
      n = new WrappedNode(target);
      target.setObjectAttribute(CACHE, n);
    }
    return n;
  }

  private WrappedNode(ProgramNode target) {
    this.node = target;
    // The hash is computed once from TreeSize at construction.
    this.hash = TreeSize.size(target);
  }

  public ProgramNode node() {
    return this.node;
  }

  @Override
  public String toString() {
    return "<NSTWRAPPER> " + node.toString();
  }

  @Override
  public int hashCode() {
    return this.hash;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof WrappedNode)) {
      return false;
    }
    WrappedNode other = (WrappedNode) o;
    // Two VarNodes are equal exactly when they share the same declaration instance. All other
    // pairs defer to Matchers.matches.
    if (this.node instanceof VarNode && other.node instanceof VarNode) {
      VarNode vmn = (VarNode) this.node;
      VarNode vn = (VarNode) other.node;
      if (vmn.getVarDecl() != vn.getVarDecl()) {
        return false;
      }
      return true;
    }
    return Matchers.matches(other.node, this.node);
  }

  private static final PlainTagged<WrappedNode> CACHE =
          new PlainTagged<>(Marker.NST_WRAPPER_CACHE);
  private final ProgramNode node;
  private final transient int hash;
}
