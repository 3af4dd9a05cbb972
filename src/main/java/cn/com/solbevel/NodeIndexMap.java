/*
 * Lets IndexedMapBase store node keys by position: indexOf reads a node's index, and keyAt turns a
 * slot back into the node currently at that position in the graph's list.
 */
package cn.com.solbevel;

class NodeIndexMap extends IndexedMapBase {

    final DirectedGraph graph;

    NodeIndexMap(DirectedGraph graph, int range) {
      super(range);
      this.graph = graph;
    }

    protected int indexOf(GraphNode node) {
      return node.index;
    }

    protected GraphNode nodeAt(int index) {
      return (GraphNode) graph.nodes.get(index);
    }

    protected int indexOf(Object key) {
      return indexOf((GraphNode) key);
    }

    protected Object keyAt(int index) {
      return nodeAt(index);
    }

  }
