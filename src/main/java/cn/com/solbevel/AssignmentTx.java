/*
 * Describes one step of a taint flow where a value is stored into a variable or field, keeping the
 * source's child nodes, the target path node and the scope of the sink expression. getKind turns
 * this step into a ValueEvent, choosing a global or a local assignment event from the target.
 * Equality adds the nodes and the target to what PathFlow compares.
 */
package cn.com.solbevel;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Flow element: the value of an expression is assigned to a variable or field.
 */
public class AssignmentTx extends PathFlow {
    private static final long serialVersionUID = 1L;
    private final Ref<? extends ProgramNode> nodes;
    @Nullable
    private final PathNode target;
    private final TypeMeta metadata;

    AssignmentTx(NodeFactory tracker, Reason<? extends Rule> reason, FunctionDescriptor function, ProgramNode source,
                 @Nullable PathNode target, Expression sink, IssueType weight) {
        // The short form passes no mask and marks the step.
        this(tracker, reason, function, source, target, sink, null, true, weight);
    }

    AssignmentTx(NodeFactory tracker, Reason<? extends Rule> reason, FunctionDescriptor function, ProgramNode source,
                 @Nullable PathNode target, Expression sink, SignedSet mask, boolean marked, IssueType weight) {
        super(tracker, reason, function, source.getLocation(), source.getStoredLocation(), mask, marked, weight);
        this.nodes = ProgramNode.childrenOf(source);
        this.target = target;
        this.metadata = TaintEvent.scopeOf(sink);
    }

    @Override
    public Ref<? extends ProgramNode> getNodes() {
        return nodes;
    }

    @Override
    public TaintEvent getKind() {
        // A null target, or one that is local, gives ASSIGN; only a non-local target gives
        // ASSIGN_GLOBAL.
        TaintEventType kind = target != null && !target.isLocal() ? TaintEventType.ASSIGN_GLOBAL : TaintEventType.ASSIGN;
        ValueEvent node = new ValueEvent(kind, nodes, getOwner(), getLocation(), getDefaultLocation(), getType(),
                getEndpoint(), target, metadata);
        // Each call builds a new event, so the confidence from getPayload is set on every fresh
        // one.
        node.setConfidenceInfo(getPayload());
        return node;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && nodes.equals(((AssignmentTx) obj).nodes)
                && Objects.equals(target, ((AssignmentTx) obj).target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), nodes, target);
    }

    @Override
    public String toString() {
        return "assign " + target;
    }
}
