/*
 * Turns a rule hit on one expression into a flow element, and on demand into a TaintChangeEvent
 * for reports. The constructor takes what the event needs from the expression up front: its child
 * nodes, its pair form, the rule reasons and its scope.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * Flow element: rules mark the value of an expression as tainted, or change its tags.
 */
public class TaintStatementSource extends PathFlow {
    private static final long serialVersionUID = 1L;
    private final Ref<? extends ProgramNode> nodes;
    private final PathNode path;
    private final List<Reason<? extends Rule>> reasons;
    private final TypeMeta metadata;

    TaintStatementSource(NodeFactory tracker, FunctionDescriptor function, Expression source, SignedSet mask,
                         List<Reason<? extends Rule>> reasons) {
        // The first reason, or null when the list is empty, goes to the superclass. The whole list
        // is still kept for getKind and for equality.
        super(tracker, reasons.isEmpty() ? null : reasons.get(0), function, source.getLocation(),
                source.getStoredLocation(), mask, true, IssueType.EXACT);
        this.nodes = ProgramNode.childrenOf(source);
        this.path = source.toPair();
        this.reasons = reasons;
        this.metadata = TaintEvent.scopeOf(source);
    }

    @Override
    public Ref<? extends ProgramNode> getNodes() {
        return nodes;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public TaintEvent getKind() {
        // A new event is built on every call, and the superclass payload becomes its confidence
        // info.
        TaintChangeEvent node = new TaintChangeEvent(nodes, getOwner(), getLocation(), path, getType(), (List) reasons,
                metadata);
        node.setConfidenceInfo(getPayload());
        return node;
    }

    @Override
    public boolean equals(Object obj) {
        // path and metadata are left out, so two elements that differ only in them are equal.
        return super.equals(obj) && nodes.equals(((TaintStatementSource) obj).nodes)
                && reasons.equals(((TaintStatementSource) obj).reasons);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, in the same order.
        return (super.hashCode() * 31 + nodes.hashCode()) * 31 + reasons.hashCode();
    }
}
