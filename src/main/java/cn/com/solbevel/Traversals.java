/*
 * Static graph searches over an OperationGraph. depthFirstIterator wraps DepthFirstIterator;
 * searchAll and searchFrom run a frontier loop over a VisitState map; depthFirstSearch and
 * depthFirstSearchEdges keep an explicit stack of node and successor-iterator pairs, so a node
 * finishes only after all its successors, and they report events to a listener.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import cn.com.solbevel.util.CompareUtils;
import org.apache.commons.lang3.tuple.Pair;

public class Traversals {

  /**
   * Single-root form; postorder defaults to true.
   */
  public static <N> Iterator<N> depthFirstIterator(OperationGraph<N> graph, N root) {
    return depthFirstIterator(graph, Collections.singletonList(root).iterator(), true);
  }

  public static <N> Iterator<N> depthFirstIterator(OperationGraph<N> graph, N root,
      boolean postorder) {
    return depthFirstIterator(graph, Collections.singletonList(root).iterator(), postorder);
  }

  public static <N> Iterator<N> depthFirstIterator(OperationGraph<N> graph, Iterator<N> roots) {
    return depthFirstIterator(graph, roots, true);
  }

  public static <N> Iterator<N> depthFirstIterator(OperationGraph<N> graph, Iterator<N> roots,
      boolean postorder) {
    return new DepthFirstIterator<N>(graph, roots, postorder);
  }

  public static <N> void searchAll(OperationGraph<N> graph, Iterable<N> roots,
      TraversalListener<N> listener) {
    // All roots are marked INIT before any search, so a root reached while searching an earlier
    // root is no longer INIT and is skipped. E.g. roots [a, b] with edge a→b: searching a finishes
    // b, so b is not searched again.
    Map<N, VisitState> state = CollectionHelper.newLinkedHashMap();
    for (N root : roots) {
      state.put(root, VisitState.INIT);
    }
    for (N root : roots) {
      if (CompareUtils.equal(state.get(root), VisitState.INIT)) {
        searchFrom(graph, state, root, listener);
      }
    }
  }

  public static <N> void searchWithFrontier(OperationGraph<N> graph, Map<N, VisitState> nodeStates,
      N root, Frontier<N> frontier, TraversalListener<N> listener) {
    // Clears anything left from an earlier use of the frontier.
    frontier.clear();
    frontier.push(root);
    nodeStates.put(root, VisitState.ACTIVE);
    while (!frontier.isEmpty()) {
      N node = frontier.pop();

      assert CompareUtils.equal(nodeStates.get(node), VisitState.ACTIVE) : "Somehow, a non-ACTIVE node made its way into the frontier: "
          + nodeStates.get(node) + ", " + node;

      listener.onDiscover(node);

      for (N succ : graph.successors(node)) {
        if (CompareUtils.equal(nodeStates.get(succ), VisitState.INIT)) {
          // Marking ACTIVE at push time keeps a node from entering the frontier twice.
          nodeStates.put(succ, VisitState.ACTIVE);
          frontier.push(succ);
        }
      }

      // onFinish fires once the node's successors are queued, before any of them is popped, so it
      // does not wait for descendants.
      nodeStates.put(node, VisitState.FINISHED);
      listener.onFinish(node);
    }
  }

  public static <N> void searchFrom(OperationGraph<N> graph, Map<N, VisitState> nodeStates, N root,
      TraversalListener<N> listener) {
    searchWithFrontier(graph, nodeStates, root, new StackFrontier<N>(), listener);
  }

  public static <N> void depthFirstSearch(OperationGraph<N> graph, N root,
      TraversalListener<N> listener) {
    // Relies on a node never put reading as 0 (INIT), as HashNodeIntMap does.
    int INIT = 0, ACTIVE = 1, FINISHED = 2;

    NodeIntMap<N> nodeStates = graph.nodeIntMap();

    Stack<Pair<N, Iterator<N>>> stack = new Stack<Pair<N, Iterator<N>>>();
    nodeStates.put(root, ACTIVE);
    listener.onDiscover(root);
    stack.push(Pair.of(root, graph.successors(root).iterator()));
    while (true) {
      // Resumes the top node's own successor iterator, so the search continues where that node
      // left off.
      Pair<N, Iterator<N>> top = stack.peek();
      N node = top.getLeft();
      Iterator<N> succ_iter = top.getRight();
      if (succ_iter.hasNext()) {
        N succ = succ_iter.next();
        // Successors that are ACTIVE or FINISHED are skipped; only INIT ones are descended into.
        if (nodeStates.get(succ) != INIT) {
          continue;
        }
        listener.onDiscover(succ);
        nodeStates.put(succ, ACTIVE);
        stack.push(Pair.of(succ, graph.successors(succ).iterator()));
      } else {
        // All successors are handled, so the node finishes; the loop ends when the root itself is
        // popped.
        listener.onFinish(node);
        nodeStates.put(node, FINISHED);
        stack.pop();
        if (stack.isEmpty()) {
          return;
        }
      }
    }

  }

  public static <N> void depthFirstSearchEdges(OperationGraph<N> graph, N root,
      EdgeTraversalListener<N> listener) {
    int INIT = 0, ACTIVE = 1, FINISHED = 2;

    NodeIntMap<N> nodeStates = graph.nodeIntMap();

    Stack<Pair<N, Iterator<N>>> stack = new Stack<Pair<N, Iterator<N>>>();
    nodeStates.put(root, ACTIVE);
    listener.onDiscover(root);
    stack.push(Pair.of(root, graph.successors(root).iterator()));
    while (true) {
      Pair<N, Iterator<N>> top = stack.peek();
      N node = top.getLeft();
      Iterator<N> succ_iter = top.getRight();
      if (succ_iter.hasNext()) {
        N succ = succ_iter.next();
        int succ_val = nodeStates.get(succ);

        // A FINISHED target gives a cross edge; forward edges to an already finished descendant
        // also land here.
        if (succ_val == FINISHED) {
          listener.onCrossEdge(node, succ);
          continue;
        }

        // An ACTIVE target is still on the stack, so the edge closes a cycle; a self-loop on the
        // root reports onBackEdge(root, root).
        if (succ_val == ACTIVE) {
          listener.onBackEdge(node, succ);
          continue;

        }
        assert succ_val == INIT;
        // Reported before onDiscover of the new node.
        listener.onTreeEdge(node, succ);
        listener.onDiscover(succ);
        nodeStates.put(succ, ACTIVE);
        stack.push(Pair.of(succ, graph.successors(succ).iterator()));
      } else {
        listener.onFinish(node);
        nodeStates.put(node, FINISHED);
        stack.pop();
        if (stack.isEmpty()) {
          return;
        }
      }
    }

  }

}
