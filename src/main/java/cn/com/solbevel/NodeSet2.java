/*
 * Holds basic blocks without duplicates; iteration follows the order in which blocks were first
 * added.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set of the basic blocks of one graph, such as a block's dominators or the blocks a walk has
 * visited. It starts empty, or as a copy of another set.
 */
public class NodeSet2 implements Iterable<BasicBlock> {

    private final Set<BasicBlock> blocks;

    public NodeSet2(BasicBlock node) {
        this.blocks = new LinkedHashSet<>();
    }

    public NodeSet2(Graph graph) {
        this.blocks = new LinkedHashSet<>();
    }

    public NodeSet2(NodeSet2 other) {
        // A new set holding the same blocks, so later changes to either set leave the other
        // untouched.
        this.blocks = new LinkedHashSet<>(other.blocks);
    }

    public boolean addNode(BasicBlock block) {
        // Returns false when the block was already present, so a walk can tell a first visit from
        // a repeat.
        return this.blocks.add(block);
    }

    public boolean remove(BasicBlock block) {
        return this.blocks.remove(block);
    }

    public boolean contains(BasicBlock block) {
        return this.blocks.contains(block);
    }

    public void unionWith(NodeSet2 other) {
        this.blocks.addAll(other.blocks);
    }

    public int size() {
        return this.blocks.size();
    }

    @Override
    public Iterator<BasicBlock> iterator() {
        return this.blocks.iterator();
    }
}
