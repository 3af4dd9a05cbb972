/*
 * Directed graph whose nodes live in an ArrayList, each GraphNode recording its own position as
 * index, with every edge stored twice: in the source's successors and in the target's
 * predecessors. addEdge and removeEdge keep both sets in step, and the untyped IndexedGraph
 * methods cast to GraphNode and delegate. Node positions double as keys for the index-based maps
 * from indexMap and nodeIntMap.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * A collection of nodes. Edges are represented as links from one node to another.
 * 
 */
public class DirectedGraph<T> implements IndexedGraph, Iterable<GraphNode<T>> {

  /**
   * Invariant: nodes.get(i).index == i for every i.
   */
  final ArrayList<GraphNode<T>> nodes;

  private DirectedGraph(ArrayList<GraphNode<T>> nodes) {
    this.nodes = nodes;
  }

  public DirectedGraph() {
    this(new ArrayList<GraphNode<T>>());
  }

  /**
   * Creates a new node containing the supplied value and adds it to this graph.
   */
  public GraphNode<T> addNode(T value) {
    // The new node's index is the current size, which is the slot that add fills.
    GraphNode<T> result = new GraphNode(nodes.size(), this, value);
    nodes.add(result);
    return result;
  }

  public GraphNode<T> addBlankNode() {
    return addNode(null);
  }

  public void removeNode(GraphNode<T> node) {
    checkOwner(node);
    // Detaches from every neighbour first so no remaining node keeps an edge to the removed one.
    for (GraphNode<T> succ : node.successors) {
      succ.predecessors.remove(node);
    }
    for (GraphNode<T> prec : node.predecessors) {
      prec.successors.remove(node);
    }
    // Fills the hole by moving the last node into it, so removal shifts nothing. E.g. with [a, b,
    // c], removing a puts c at 0 and sets c.index to 0, leaving [c, b]; removing the last node
    // writes it onto itself and then drops it. Any index captured before the removal may now name
    // a different node.
    GraphNode<T> last = nodes.get(nodes.size() - 1);
    nodes.set(node.index, last);
    last.index = node.index;
    nodes.remove(nodes.size() - 1);
    // Clearing graph makes containsNode false for the removed node.
    node.graph = null;
  }

  public boolean containsNode(GraphNode node) {
    if (node.graph == this) {
      return true;
    }
    return false;
  }

  /**
   * Returns the count of nodes in the graph.
   */
  public int size() {
    return nodes.size();
  }

  public Iterator<GraphNode<T>> iterator() {
    return new NodeIterator(this);
  }

  /**
   * Adds the edge from-to to the graph and returns true. Returns false if already present.
   */
  public boolean addEdge(GraphNode<T> from, GraphNode<T> to) {
    checkOwner(from);
    checkOwner(to);
    // A false add means the edge already exists; the assert checks that the predecessor set
    // mirrors this.
    if (!from.successors.add(to)) {
      return false;
    }
    boolean flag = to.predecessors.add(from);
    assert flag;
    return true;
  }

  public void connect(GraphNode<T> from, GraphNode<T> to) {
    addEdge(from, to);
  }

  public void addEdges(GraphNode<T> from, GraphNode<T> to1, GraphNode<T> to2) {
    addEdge(from, to1);
    addEdge(from, to2);
  }

  public void addEdges(GraphNode<T> from, GraphNode<T> to1, GraphNode<T> to2, GraphNode<T> to3) {
    addEdge(from, to1);
    addEdge(from, to2);
    addEdge(from, to3);
  }

  public void addEdges(GraphNode<T> from, GraphNode<T> to1, GraphNode<T> to2, GraphNode<T> to3, GraphNode<T> to4,
      GraphNode<T>... to_rest) {
    addEdge(from, to1);
    addEdge(from, to2);
    addEdge(from, to3);
    addEdge(from, to4);
    for (GraphNode<T> node : to_rest) {
      addEdge(from, node);
    }
  }

  public void addEdges(GraphNode<T> from, GraphNode<T>... to) {

  }

  public boolean removeEdge(GraphNode<T> from, GraphNode<T> to) {
    checkOwner(from);
    checkOwner(to);
    // Same mirrored update as addEdge, in reverse.
    if (!from.successors.remove(to)) {
      return false;
    }
    boolean flag = to.predecessors.remove(from);
    assert flag;
    return true;
  }

  public boolean hasEdge(GraphNode<T> from, GraphNode<T> to) {
    checkOwner(from);
    checkOwner(to);
    return from.successors.contains(to);
  }

  private DirectedGraph(DirectedGraph<T> other) {
    nodes = new ArrayList<GraphNode<T>>(other.nodes.size());
    for (int i = 0; i < other.nodes.size(); i++) {
      // The first pass creates all nodes at the same positions with the same value references;
      // edges are added in a second pass so every target already exists.
      nodes.add(new GraphNode<T>(i, this, other.nodes.get(i).getValue()));

    }
    for (int i = 0; i < nodes.size(); i++) {
      GraphNode<T> install_to = other.nodes.get(i);
      GraphNode<T> install = nodes.get(i);
      for (GraphNode<T> succ : install_to.successors) {
        // Maps the old successor to the new node at the same index, which relies on the index
        // invariant.
        GraphNode<T> successor = nodes.get(succ.index);
        boolean flag1 = install.successors.add(successor);
        assert flag1;
        boolean flag2 = successor.predecessors.add(install);
        assert flag2;
      }

    }
  }

  public DirectedGraph<T> copy() {
    return new DirectedGraph<T>(this);
  }

  public DirectedGraph<T> transpose() {
    // Reverses a copy, leaving this graph unchanged.
    DirectedGraph<T> result = copy();
    result.reverse();
    return result;
  }

  public void reverse() {
    for (GraphNode<T> node : nodes) {
      HashSet<GraphNode<T>> swap;
      // Swapping the two sets of each node turns every edge u→v into v→u without touching any
      // set's contents.
      swap = node.predecessors;
      node.predecessors = node.successors;
      node.successors = swap;
    }
  }

  public int outDegree(GraphNode<T> node) {
    checkOwner(node);
    return node.successors.size();
  }

  public Iterable<GraphNode<T>> successors(GraphNode<T> of) {
    checkOwner(of);
    // Returns the node's own live set, so later edge changes show through it.
    return of.successors;
  }

  public int inDegree(GraphNode<T> node) {
    checkOwner(node);
    return node.predecessors.size();
  }

  public Iterable<GraphNode<T>> predecessors(GraphNode<T> for_node) {
    checkOwner(for_node);
    return for_node.predecessors;
  }

  // --- untyped methods - warning: no type checking on parameters! ---

  @Override
  public Map indexMap() {
    // Both maps are sized to the node count at creation and keyed by node index.
    return new NodeIndexMap(this, nodes.size());
  }

  @Override
  public NodeIntMap<GraphNode<T>> nodeIntMap() {
    return new NodeIndexSet(this, nodes.size());
  }

  @Override
  public Iterable successors(Object node) {
    return successors((GraphNode<T>) node);
  }

  @Override
  public int inDegree(Object node) {
    return inDegree((GraphNode<T>) node);
  }

  @Override
  public int outDegree(Object node) {
    return outDegree((GraphNode<T>) node);
  }

  @Override
  public Iterable predecessors(Object node) {
    return predecessors((GraphNode<T>) node);
  }

  private void checkOwner(GraphNode node) {
    // Only checked when assertions are enabled; otherwise a node from another graph is used as is.
    assert node.graph == this : "Node does not belong to this graph.";
  }

}
