/*
 * Records which control-flow edges a path has taken as a map from each source block to the targets
 * it reached, kept in insertion order. Every change copies the map, so a set can be shared and
 * extended along different branches without affecting the others. successorsOf and
 * predecessorsWithEdge filter the graph's own edge lists through this map, so their order follows
 * the blocks' succ and pred lists rather than insertion order.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The edges of one function graph that a path range has taken. Immutable: adding an edge or
 * merging gives a new set, or this one when nothing is new.
 */
public class BlockEdgeSet {
    private final Graph graph;
    private final Map<BasicBlock, Set<BasicBlock>> edges;

    public BlockEdgeSet(Graph graph) {
        this(graph, Collections.emptyMap());
    }

    private BlockEdgeSet(Graph graph, Map<BasicBlock, Set<BasicBlock>> edges) {
        this.graph = graph;
        this.edges = edges;
    }

    public BlockEdgeSet withEdgeIndex(BasicBlock block, int successorIndex) {
        // The index is resolved against the block's current succ list; an index out of range
        // throws from List.get.
        return withEdge(block, block.getSuccs().get(successorIndex));
    }

    public BlockEdgeSet withEdge(BasicBlock from, BasicBlock to) {
        if (hasEdge(from, to)) {
            // Returning this for a known edge means withEdge and merge allocate nothing when no
            // edge is new.
            return this;
        }
        Map<BasicBlock, Set<BasicBlock>> copy = new LinkedHashMap<>(this.edges);
        // The target set is copied too, so the inner sets of older instances are never modified.
        Set<BasicBlock> targets = new LinkedHashSet<>(copy.getOrDefault(from, Collections.emptySet()));
        targets.add(to);
        copy.put(from, targets);
        return new BlockEdgeSet(this.graph, copy);
    }

    public BlockEdgeSet merge(BlockEdgeSet other) {
        // For example, merging {A->B} into {A->C} gives {A->C, A->B}, and merging a subset returns
        // this unchanged.
        BlockEdgeSet result = this;
        for (Map.Entry<BasicBlock, Set<BasicBlock>> entry : other.edges.entrySet()) {
            for (BasicBlock to : entry.getValue()) {
                result = result.withEdge(entry.getKey(), to);
            }
        }
        return result;
    }

    public boolean hasEdge(BasicBlock from, BasicBlock to) {
        Set<BasicBlock> targets = this.edges.get(from);
        return targets != null && targets.contains(to);
    }

    /**
     * True when the path left the block by more than one of its edges.
     */
    public boolean isBranching(BasicBlock block) {
        Set<BasicBlock> targets = this.edges.get(block);
        return targets != null && targets.size() > 1;
    }

    public boolean isEmpty() {
        return this.edges.isEmpty();
    }

    public List<BasicBlock> successorsOf(BasicBlock block) {
        List<BasicBlock> result = new ArrayList<>();
        for (BasicBlock succ : block.getSuccs()) {
            // The contains check drops repeats when a block lists the same successor twice.
            if (hasEdge(block, succ) && !result.contains(succ)) {
                result.add(succ);
            }
        }
        return result;
    }

    public List<BasicBlock> predecessorsWithEdge(BasicBlock block) {
        List<BasicBlock> result = new ArrayList<>();
        for (BasicBlock pred : block.getPreds()) {
            if (hasEdge(pred, block) && !result.contains(pred)) {
                result.add(pred);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<BasicBlock, Set<BasicBlock>> entry : this.edges.entrySet()) {
            for (BasicBlock to : entry.getValue()) {
                // The separator is added once anything follows the opening brace, e.g. {1->2,
                // 1->3}.
                sb.append(sb.length() > 1 ? ", " : "").append(entry.getKey().getId()).append("->").append(to.getId());
            }
        }
        return sb.append('}').toString();
    }
}
