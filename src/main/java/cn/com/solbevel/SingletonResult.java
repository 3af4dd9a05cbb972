/*
 * Root node for a single solver result. Equality and hash depend only on the wrapped node, not on
 * the solver passed to the constructor, so results for equal nodes from different solvers count as
 * the same.
 */
package cn.com.solbevel;

import java.util.Objects;

/**
 * A root node that stands for one program node: the single result a solver gives for it.
 */
final class SingletonResult<T extends ResolvedType> extends RootNode {

  final T node;

  SingletonResult(DataFlowSolver context, T node) {
    super(context);
    this.node = node;
  }

  @Override
  public String toString() {
    return "Result(" + node + ")";
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SingletonResult && Objects.equals(node, ((SingletonResult<?>) o).node);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(node);
  }
}
