package cn.com.solbevel;

import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

public class TopoSort {
    /**
     * Returns topological order for the {@code graph}
     * starting at the {@code leaves}.
     *
     * 进行拓扑排序
     *
     * @param graph  接口实例
     * @param leaves 起点
     * @param <N>    类型参数
     * @return 返回迭代起
     */
    @SuppressWarnings({"unchecked"})
    public static <N> Iterator<N> topologicalOrder(
            OperationGraph<N> graph, Iterable<? extends N> leaves) {
        // Counts only edges that leave the given leaves, so a leaf is ready here when no other
        // leaf points at it.
        NodeIntMap<N> counts = countIncoming(graph, leaves);
        // The stack pops the most recently readied node first, so ready nodes come out last in,
        // first out.
        Stack<N> next = new Stack<N>();
        for (N node : leaves) {
            if (counts.get(node) == 0) {
                next.push(node);
            }
        }
        return new TopoIterator<N>(graph, next, counts);
    }

    /**
     * Counts the incoming edges from {@code leaves} at every successor node.
     * 找到从leaves节点发出的边的所有点
     *
     * @param graph  接口实例
     * @param leaves 起点集合
     * @param <N>    类型参数
     * @return int映射
     */
    private static <N> NodeIntMap<N> countIncoming(
            OperationGraph<N> graph, Iterable<? extends N> leaves) {
        // The increments assume get returns 0 for a node not yet counted. For example, two leaves
        // that both point at X give X a count of 2.
        NodeIntMap<N> result = graph.nodeIntMap();

        for (N node : leaves) {
            for (N pred : graph.successors(node)) {
                int currentCount = result.get(pred);
                result.put(pred, currentCount + 1);
            }
        }
        return result;
    }

    /**
     * Returns topological order for the {@code graph}
     * starting at the {@code leaves}.
     *
     * @param graph  graph instance, should be indexed.
     * @param leaves entry points
     * @param <N>    类型参数
     * @return topologically ordered iterator
     */
    public static <N> Iterator<N> lazyOrder(
            IndexedGraph<N> graph, Iterable<? extends N> leaves) {
        return lazyOrderFromIterator(graph, leaves.iterator());
    }

    /**
     * Returns topological order for the {@code graph}
     * starting at the {@code leaves}.  Like {@code lazyOrder},
     * except the leaves are given as an Iterator.
     *
     * @return topologically ordered iterator
     */
    public static <N> Iterator<N> lazyOrderFromIterator(
            IndexedGraph<N> graph, Iterator<? extends N> leaves) {
        NodeIntMap<N> counts = graph.nodeIntMap();
        Stack<N> next = new Stack<N>();

        // Count the incoming edges of every entry first.
        while (leaves.hasNext()) {
            N initial = leaves.next();
            // Uses the graph's full incoming count. A leaf with 2 predecessors stays off the stack
            // until both have been released.
            int initialIncoming = graph.inDegree(initial);
            counts.put(initial, initialIncoming);
            if (initialIncoming == 0) {
                next.push(initial);
            }
        }
        //noinspection unchecked
        return new TopoIterator<N>(graph, next, counts);
    }

    /**
     * Returns topological order for the {@code graph}
     * starting at the {@code leaves}.
     *
     * @return topologically ordered iterator
     */
    @SuppressWarnings({"unchecked"})
    public static <N> Iterator<N> incrementalOrder(
            IndexedGraph<N> graph, Iterable<? extends N> leaves) {
        // The leaves themselves are never returned here; only successors that reach zero are.
        // countingView fills next before the iterator sees it.
        Stack<N> next = new Stack<N>();
        return new TopoIterator<N>(graph, next,
                countingView(graph, leaves, next));
    }

    /**
     * Releases the successors of the {@code leaves} through a {@link CountingMap}
     * and collects the nodes that become ready into {@code next}.
     *
     * @return the counting map
     */
    private static <N> NodeIntMap<N> countingView(
            IndexedGraph<N> graph, Iterable<? extends N> leaves, Collection<? super N> next) {
        NodeIntMap<N> counts = graph.nodeIntMap();
        // The wrapper makes the first get of a node fall back to the graph's full incoming count.
        NodeIntMap<N> result = new CountingMap<N>(counts, graph);

        for (N node : leaves) {
            releaseSuccessors(result, graph.successors(node),  next);
        }

        return result;
    }

    static <N> void releaseSuccessors(
            NodeIntMap<N> counts,
            Iterable<N> succs, Collection<? super N> next) {
        for (N succ : succs) {
            // Each duplicate successor in the list decrements once. For example, a count of 2 goes
            // to 1 and then to 0, which makes the node ready.
            int numPreds = counts.get(succ);
            // Fails when a node is released more times than it has counted edges, including a node
            // already at -1.
            assert numPreds > 0;
            numPreds -= 1;

            if (numPreds == 0) {
                next.add(succ);
                // -1, not 0, is needed because CountingMap reads a stored 0 as unset and would
                // reload the graph's count.
                counts.put(succ, -1); // Impossible count to indicate that node has been returned.
            } else {
                counts.put(succ, numPreds);
            }
        }
    }
}
