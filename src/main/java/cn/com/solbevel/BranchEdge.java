/*
 * Joins a source and a target block and answers, from the source block alone, whether the edge
 * leads to the first successor and which if-condition governs it.
 */
package cn.com.solbevel;

/**
 * An edge of a function graph between two blocks. Out of an if, the first successor is the true
 * branch.
 */
public class BranchEdge {
    private final BasicBlock from;
    private final BasicBlock to;

    public BranchEdge(BasicBlock from, BasicBlock to) {
        this.from = from;
        this.to = to;
    }

    public BasicBlock from() {
        return this.from;
    }

    public BasicBlock to() {
        return this.to;
    }

    public boolean isTrueBranch() {
        // A target missing from the successor list gives index -1, which also counts as false.
        return this.from.getSuccs().indexOf(this.to) == 0;
    }

    /**
     * The condition of the if that ends the source block; null when the block ends otherwise.
     */
    public ResolvedType condition() {
        Statement last = this.from.getLastInsn();
        return last instanceof PairNode ? ((PairNode) last).initialize() : null;
    }
}
