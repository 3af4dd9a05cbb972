package cn.com.solbevel;

import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * A node in a <code>DirectedGraph</code> whose successor and predecessor arcs are stored as
 * LinkedHashSets.
 */

public final class GraphNode<T> {

  private T value;
  /**
   * These fields are package-private so DirectedGraph can renumber and detach nodes.
   */
  int index;
  DirectedGraph<T> graph;

  /**
   * The sets are LinkedHashSet instances, so edges iterate in insertion order.
   * DirectedGraph.reverse swaps these two fields.
   */
  HashSet<GraphNode<T>> successors = new LinkedHashSet<GraphNode<T>>();
  HashSet<GraphNode<T>> predecessors = new LinkedHashSet<GraphNode<T>>();

  GraphNode(int index, DirectedGraph<T> graph, T value) {
    this.index = index;
    this.graph = graph;
    this.value = value;
  }

  public String toString() {
    return value.toString();
  }

  /**
   * Returns the index of this node in the <code>ArrayList</code> that contains it (inside the
   * owning <code>DirectedGraph</code>).
   */
  public int getIndex() {
    return index;
  }

  public T getValue() {
    return value;
  }

  /**
   * Updates the value associated with this node.
   */
  public void setValue(T value) {
    this.value = value;
  }

}
