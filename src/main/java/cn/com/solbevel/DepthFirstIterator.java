/*
 * Returns the nodes reachable from the roots, each at most once, by popping a stack and pushing
 * the popped node's successors that are not yet marked. Nodes are marked when pushed, not when
 * returned, so a node reachable by two paths enters the stack once.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;

class DepthFirstIterator<N> implements Iterator<N> {

  private final Stack<N> stack;
  private static final int visitedMark = 1;
  private final NodeIntMap<N> visited;
  private final OperationGraph<N> graph;

  DepthFirstIterator(OperationGraph<N> graph, Iterator<N> roots, boolean postorder) {
    this.graph = graph;
    stack = new Stack<N>();
    visited = graph.nodeIntMap();
    while (roots.hasNext()) {
      N root = roots.next();
      visited.put(root, visitedMark);
      stack.push(root);
    }
  }

  public boolean hasNext() {
    return !stack.isEmpty();
  }

  public N next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    N node = stack.pop();
    pushUnvisited(node);
    return node;
  }

  private void pushUnvisited(N node) {
    for (N succ : graph.successors(node)) {
      // Any value other than visitedMark counts as unvisited, whatever the map returns for unset
      // nodes.
      if (visited.get(succ) != visitedMark) {
        stack.push(succ);
        visited.put(succ, visitedMark);
      }
    }
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

}
