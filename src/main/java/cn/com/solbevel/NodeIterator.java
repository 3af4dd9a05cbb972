/*
 * Walks a DirectedGraph's node list by position, rereading its size on each step, and removes
 * nodes through removeNode.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.NoSuchElementException;

class NodeIterator implements Iterator {

    int nextIndex, lastReturned;
    final DirectedGraph graph;

    NodeIterator(DirectedGraph graph) {
      this.graph = graph;
      this.nextIndex = 0;
      this.lastReturned = -1;
    }

    public boolean hasNext() {
      if (nextIndex < graph.nodes.size()) {
        return true;
      }
      return false;
    }

    public GraphNode nextNode() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      GraphNode result = (GraphNode) graph.nodes.get(nextIndex);
      lastReturned = nextIndex++;
      return result;
    }

    public void remove() {
      if (lastReturned < 0) {
        throw new IllegalStateException();
      }
      GraphNode node = (GraphNode) graph.nodes.get(lastReturned);
      graph.removeNode(node);
      // Reset so that a second remove without a call to next throws.
      lastReturned = -1;
      // removeNode moved the last node into the freed slot, so stepping back visits it next. E.g.
      // [a, b, c]: after next returns a, remove leaves [c, b] and nextIndex 0, so c and b still
      // follow.
      nextIndex--;
    }

    public Object next() {
      return nextNode();
    }

  }
