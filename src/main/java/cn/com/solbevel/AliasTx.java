/*
 * A flow step for an alias between two path nodes. It is built either from an assignment, keeping
 * the assignment's location, stored location and child nodes, or from a bare origin that serves as
 * both locations, with no nodes. getKind reports it as an ALIAS event that carries the destination
 * and the kinds of the marked list elements under it. Equality adds target and destination to the
 * base class's check, so the same step between different nodes stays distinct.
 */
package cn.com.solbevel;

import java.util.Objects;

/**
 * Flow element: a variable or field becomes an alias of another one, so taint on either reaches
 * both.
 */
public class AliasTx extends PathFlow {
    private static final long serialVersionUID = 1L;
    private final Ref<? extends ProgramNode> nodes;
    protected final PathNode target;
    protected final PathNode destination;

    AliasTx(NodeFactory tracker, FunctionDescriptor function, Assignment assignment, NullSafePair<PathNode> pair) {
        super(tracker, null, function, assignment.getLocation(), assignment.getStoredLocation(), null, true,
                IssueType.EXACT);
        // Only this constructor sets nodes; the other one leaves it null, so getNodes may return
        // null.
        this.nodes = ProgramNode.childrenOf(assignment);
        // pair.first becomes target and pair.second becomes destination; toString prints them as
        // destination = target.
        this.target = pair.first;
        this.destination = pair.second;
    }

    AliasTx(NodeFactory tracker, FunctionDescriptor function, AbstractSourceLocation origin, PathNode target, PathNode destination) {
        // Defaults to no reason and EXACT weight.
        this(tracker, function, origin, target, destination, null, IssueType.EXACT);
    }

    protected AliasTx(NodeFactory tracker, FunctionDescriptor function, AbstractSourceLocation origin, PathNode target,
                      PathNode destination, Reason<? extends Rule> reason, IssueType weight) {
        super(tracker, reason, function, origin, origin, null, true, weight);
        this.nodes = null;
        this.target = target;
        this.destination = destination;
    }

    @Override
    public Ref<? extends ProgramNode> getNodes() {
        return nodes;
    }

    @Override
    public TaintEvent getKind() {
        ValueEvent node = new ValueEvent(TaintEventType.ALIAS, getNodes(), getOwner(), getLocation(),
                getDefaultLocation(), getType(), getEndpoint(), destination, null);
        // Only marked elements are added, each as its own child event.
        for (Object element : getDefaultList()) {
            if (((ListElement) element).isMarked()) {
                node.addChild(((ListElement) element).getKind());
            }
        }
        node.setConfidenceInfo(getPayload());
        return node;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(target, ((AliasTx) obj).target)
                && Objects.equals(destination, ((AliasTx) obj).destination);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), target, destination);
    }

    @Override
    public String toString() {
        return "alias " + destination + " = " + target;
    }
}
