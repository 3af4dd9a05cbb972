/*
 * Lets traversal code work over any node type N by asking the graph for successors and for
 * per-node maps.
 */
package cn.com.solbevel;

import java.util.Map;

/**
 * A graph seen from its nodes: the successors of each node, and the maps the traversals keep per
 * node.
 */
public interface OperationGraph<N> {

    Iterable<N> successors(N node);

    <V> Map<N, V> indexMap();

    NodeIntMap<N> nodeIntMap();
}
