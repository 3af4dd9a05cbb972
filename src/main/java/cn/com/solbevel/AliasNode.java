/*
 * Node of the alias graph that holds its outgoing edges and the facts propagated to it, keyed by
 * root and path so each pair is stored once.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AliasNode {
    private PersistentSet<AliasGraphEdge> edges;
    private Map<AliasFact, AliasFact> facts;

    public AliasNode(){
        this.edges = PersistentSet.empty();
        this.facts = new HashMap();
    }

    @NotNull
    public Collection<AliasFact> getFacts() {
        return facts.values();
    }

    public boolean addFact(@Nullable AliasFact other) {
        if (other == null) return false;
        AliasFact old = facts.get(other);
        // An existing fact whose conditions compare less than or equal to the new one's is kept,
        // and the new one is reported as not added, which stops its propagation.
        if (old != null && old.compareConditions(other) <= 0) {
            return false;
        }
        facts.put(other, other);
        // The fact is stored before the size check, so it stays in the map when the exception is
        // thrown.
        if (facts.size() > AliasAnalyzer.limit) {
            throw new MessageException("set size");
        }
        return true;
    }

    @NotNull
    public PersistentSet<AliasGraphEdge> getEdges() {
        return edges;
    }

    public boolean addEdge(AliasGraphEdge edge) {
        int size = edges.size();
        edges = edges.plus(edge);
        return size != edges.size();
    }

    boolean pruneFacts(AccessPathLimits level) {
        for (Iterator<Map.Entry<AliasFact, AliasFact>> it = facts.entrySet().iterator(); it.hasNext(); ) {
            AliasFact fact = it.next().getValue();
            if (!AliasAnalyzer.isTrackable(fact.path, level)) {
                it.remove();
            }
        }
        return facts.size() <= AliasAnalyzer.limit;
    }
}
