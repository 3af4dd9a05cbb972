/*
 * Yields nodes in topological order from a stack of ready nodes and a count map built by TopoSort.
 * Each next pops one node, so ready nodes come out last in, first out, and then decrements its
 * successors' counts. A successor that reaches zero is pushed and marked -1.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 * 拓扑迭代器
 * @param <N>
 */
class TopoIterator<N> implements Iterator<N> {
    private final OperationGraph<N> graph;
    private final NodeIntMap<N> counts;
    private final Stack<N> ready;

    TopoIterator(OperationGraph<N> graph,
                 Stack<N> ready, NodeIntMap<N> counts) {
        this.counts = counts;
        this.graph = graph;
        this.ready = ready;
    }

    @Override
    public boolean hasNext() {
        return !ready.isEmpty();
    }

    @Override
    public N next() {
        if (!hasNext()) throw new NoSuchElementException();
        N ret = ready.pop();
        try {
            TopoSort.releaseSuccessors(counts, graph.successors(ret), ready);
        } catch (AssertionError e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Ret: " + ret +" -> " + graph.successors(ret));
            // Rethrows with the node and its successors in the message, keeping the failed count
            // assertion as the cause.
            throw (AssertionError) new AssertionError(sb.toString()).initCause(e);
        }
        return ret;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
