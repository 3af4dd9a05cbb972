/*
 * Supplies IndexedSetBase with each node's list position as its slot; the graph passes its node
 * count as range.
 */
package cn.com.solbevel;

class NodeIndexSet extends IndexedSetBase {

    final DirectedGraph graph;

    NodeIndexSet(DirectedGraph graph, int range) {
      super(range);
      this.graph = graph;
    }

    protected int indexOf(GraphNode node) {
      return node.index;
    }

    protected int indexOf(Object key) {
      return indexOf((GraphNode) key);
    }
  }
