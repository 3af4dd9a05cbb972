/*
 * Persistent map from each source machine state to its set of outgoing rule nodes, starting from
 * one shared empty instance. Adding an edge returns a new graph, except when an equal edge already
 * exists: that node's info is merged in place and the same graph is returned. mergeFrom builds on
 * this to report only the edges that were new.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class DependencyGraph {
    private static final DependencyGraph EMPTY = new DependencyGraph();

    protected PersistentHashMap<MachineState, FrozenSet<GeneratedRuleNode>> edges;

    static DependencyGraph empty() {
        return EMPTY;
    }

    private DependencyGraph() {
        edges = PMap.create();
    }

    private DependencyGraph(
            @NotNull PersistentHashMap<MachineState, FrozenSet<GeneratedRuleNode>> edges) {
        this.edges = edges;
    }

    @NotNull
    DependencyGraph withEdge(@NotNull GeneratedRuleNode bd) {
        MachineState source = bd.getSource();
        // Whether the same graph comes back is how callers can tell that the edge was not new.
        FrozenSet<GeneratedRuleNode> outgoing = edges.getOrDefault(source, FrozenSet.empty());
        GeneratedRuleNode existing = outgoing.get(bd);
        if (existing != null) {
            existing.mergeInfo(bd.getInfo());
            return this;
        } else {
            FrozenSet<GeneratedRuleNode> newOutgoing = outgoing.with(bd);
            // The enlarged outgoing set replaces the source's entry in a new graph instance.
            return new DependencyGraph(edges.minus(source).put(source, newOutgoing));
        }
    }

    /**
     * Copies the edges of every source state in another graph that has at
     * least one edge between distinct states into this one; newly added
     * edges are collected in <code>mergedEdges</code>.
     */
    @NotNull
    DependencyGraph mergeFrom(@NotNull DependencyGraph otherEdges,
                              @NotNull Collection<GeneratedRuleNode> mergedEdges) {
        DependencyGraph result = this;
        for (Map.Entry<MachineState, FrozenSet<GeneratedRuleNode>> entry : otherEdges.edges.entrySet()) {
            FrozenSet<GeneratedRuleNode> otherOutgoing = entry.getValue();
            boolean hasHiddenDeps = false;
            inner:
            for (GeneratedRuleNode bd : otherOutgoing) {
                if (bd.getSource() != bd.getTarget()) {
                    hasHiddenDeps = true;
                    break inner;
                }
            }
            if (hasHiddenDeps) {
                for (GeneratedRuleNode bd : otherOutgoing) {
                    DependencyGraph oldResult = result;
                    result = result.withEdge(bd);
                    // A changed reference means withEdge added a new edge; a merged duplicate
                    // returns the same graph and is not reported.
                    if (oldResult != result) {
                        mergedEdges.add(bd);
                    }
                }
            }
        }
        return result;
    }

    @NotNull
    FrozenSet<GeneratedRuleNode> getEdges(@NotNull MachineState sink) {
        // The key is the same source state that withEdge uses, so this returns the edges leaving
        // sink, or an empty set when it has none.
        return edges.getOrDefault(sink, FrozenSet.empty());
    }
}
