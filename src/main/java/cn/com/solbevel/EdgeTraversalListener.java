/*
 * Traversal callbacks plus one per edge, telling whether it is a tree, cross or back edge.
 */
package cn.com.solbevel;

public interface EdgeTraversalListener<N> extends TraversalListener<N> {
  public void onTreeEdge(N from, N to);

  public void onCrossEdge(N from, N to);

  public void onBackEdge(N from, N to);
}
