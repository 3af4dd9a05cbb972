/*
 * Extends OperationGraph with backward navigation and degree counts for each node.
 */
package cn.com.solbevel;

/**
 * A graph that also knows each node's predecessors and its in- and out-degree.
 */
public interface IndexedGraph<N> extends OperationGraph<N> {

    Iterable<N> predecessors(N node);

    int inDegree(N node);

    int outDegree(N node);
}
