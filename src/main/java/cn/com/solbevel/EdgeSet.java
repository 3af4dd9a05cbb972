/*
 * Keeps one shared edge per source/target pair in a concurrent map, plus a separate list of
 * prioritized edges used later for pairing. Edges are added and removed during propagation.
 * Afterwards the set prunes edges that never got a graph, is iterated, and then has both
 * collections cleared.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

class EdgeSet implements Iterable<TaintEdge> {
    private volatile boolean iterating = false;
    final ConcurrentHashMap<NullSafePair<TaintKey>, TaintEdge> edgeMap = new ConcurrentHashMap();
    private final List<TaintEdge> terminalEdges = new LinkedList();

    EdgeSet() {
    }

    /**
     * Returns the edge already stored for this pair, or whichever new edge wins the race to
     * insert. Only the thread whose own edge wins counts it and, if it is prioritized, records it
     * as a terminal.
     */
    public TaintEdge addEdge(TaintKey source, TaintKey target) {
        assert !this.iterating;

        NullSafePair key = new NullSafePair(source, target);
        TaintEdge existing = edgeMap.get(key);
        if (existing != null) {
            return existing;
        } else {
            TaintEdge tp = new TaintEdge(source, target);
            TaintEdge p1 = ThreadPools.getOrPutIfAbsent(edgeMap, key, tp);
            if (p1 == tp) {
                Profiler.incrementCounter("Taint.terminalPairs");
                if (tp.isPrioritized()) {
                    synchronized (this.terminalEdges) {
                        this.terminalEdges.add(tp);
                    }
                }
            }

            return p1;
        }
    }

    public void removeEdge(TaintEdge edge) {
        assert !this.iterating;

        NullSafePair key = new NullSafePair(edge.source, edge.target);
        edgeMap.remove(key);
    }

    /**
     * Drops edges whose graph was never built, from both the map and the terminal list.
     */
    public void prune() {
        Iterator it = this.edgeMap.values().iterator();

        while(it.hasNext()) {
            TaintEdge edge = (TaintEdge)it.next();
            if(edge.getGraph() == null) {
                it.remove();
            }
        }

        it = this.terminalEdges.iterator();

        while(it.hasNext()) {
            TaintEdge terminal = (TaintEdge)it.next();
            if(terminal.getGraph() == null) {
                it.remove();
            }
        }

    }

    @Override
    public Iterator<TaintEdge> iterator() {
        this.iterating = true;
        return this.edgeMap.values().iterator();
    }

    public List<TaintEdge> getTerminals() {
        return this.terminalEdges;
    }

    public void clear() {
        this.edgeMap.clear();
        this.terminalEdges.clear();
    }
}
