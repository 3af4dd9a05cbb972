/*
 * Wraps a count map so that an unset node reads as its graph in-degree. For a node with in-degree
 * 2, the first get returns 2; TopoSort then stores 1, and -1 once the node is released, never 0.
 */
package cn.com.solbevel;

class CountingMap<N> implements NodeIntMap<N> {
    private final NodeIntMap<N> counts;
    private final IndexedGraph<N> graph;

    CountingMap(NodeIntMap<N> counts, IndexedGraph<N> graph) {
        this.counts = counts;
        this.graph = graph;
    }

    @Override
    public int get(N index) {
        int result = counts.get(index);

        // 0 returned by get means that real value
        // has not been initalized.
        if (result == 0) {
            result = graph.inDegree(index);
        }

        return result;
    }

    @Override
    public void put(N index, int value) {
        counts.put(index, value);
    }
}
