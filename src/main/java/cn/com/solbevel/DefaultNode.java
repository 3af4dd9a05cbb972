/*
 * Chain root for a default value. It keeps the wrapped value and prints that value's inner
 * content. Equality and hashing use only the value, so two default roots with equal values count
 * as the same root.
 */
package cn.com.solbevel;

/**
 * A root node for a default value.
 */
public class DefaultNode extends RootNode {

  final DataFlowSolver solver;

  public final ValueWrapper value;

  public DefaultNode(DataFlowSolver context, ValueWrapper value) {
    super(context);
    solver = context;
    this.value = value;
  }

  @Override
  public String toString() {
    return "Default(" + value.inner + ")";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    DefaultNode that = (DefaultNode) o;

    // A null value equals only another null value, and hashCode maps null to 0 to stay consistent.
    if (value != null) {
      if (!value.equals(that.value)) {
        return false;
      }
    } else {
      if (that.value != null) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    return (value != null) ? value.hashCode() : 0;
  }
}
