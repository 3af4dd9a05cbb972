/*
 * Holds one step of a control-flow report path as immutable data. A step through a callee nests a
 * whole PathTrace, so a path forms a tree. pivot and target are package-visible because TraceKey
 * reads them to group findings by their pivot step.
 */
package cn.com.solbevel;

import java.util.Objects;

/**
 * One step of a control-flow path: where it is, the text the report shows for it, and, for a step
 * that runs through a callee, the callee's own path. A pivot step is one where the machine left
 * the state its path began in. Equality covers label, position, subtree and target.
 */
public class TraceNode {
    private final String label;
    private final AbstractSourceLocation position;
    private final ProgramNode node;
    private final FunctionDescriptor source;
    private final PathTrace subTree;
    /**
     * Read directly by code in this package; there is no getter.
     */
    final boolean pivot;
    /**
     * Read directly by TraceKey as one of the three parts of its key.
     */
    final Language target;

    TraceNode(String label, AbstractSourceLocation position, ProgramNode node, FunctionDescriptor source,
              PathTrace subTree, boolean pivot, Language target) {
        this.label = label;
        this.position = position;
        this.node = node;
        this.source = source;
        this.subTree = subTree;
        this.pivot = pivot;
        this.target = target;
    }

    /** Never null; empty for a step the report leaves out. */
    public String getLabel() {
        return label;
    }

    public AbstractSourceLocation getPosition() {
        return position;
    }

    /** The callee's path, or null. */
    public PathTrace getSubTree() {
        return subTree;
    }

    /** The function the step is in. */
    public FunctionDescriptor getSource() {
        return source;
    }

    /** The node whose constraint this step records, or null for a function's entry. */
    public ProgramNode lastConstraint() {
        return node;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TraceNode)) return false;
        TraceNode other = (TraceNode) o;
        // node, source and pivot are left out, so steps with the same label at the same position
        // are equal even when they come from different nodes or functions. label must not be null
        // here.
        return label.equals(other.label) && Objects.equals(position, other.position)
                && Objects.equals(subTree, other.subTree) && Objects.equals(target, other.target);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields that equals compares.
        return Objects.hash(label, position, subTree, target);
    }

    @Override
    public String toString() {
        // Meant for display; a missing position prints as null.
        return label + " @ " + position;
    }
}
