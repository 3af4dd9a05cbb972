/*
 * Records one alias step between two paths and turns it into an ALIAS ValueEvent on demand. The
 * short constructor uses no mask and IssueType.EXACT. Both constructors take the location and
 * stored location from the source node and keep the source's children as the nodes.
 */
package cn.com.solbevel;

import java.util.Objects;

/**
 * Flow element: an operation makes two paths aliases of each other, as a copy of one into the
 * other.
 */
public class MultiAliasTx extends PathFlow {
    private static final long serialVersionUID = 1L;
    private final Ref<? extends ProgramNode> nodes;
    private final NullSafePair<PathNode> value;

    MultiAliasTx(NodeFactory tracker, FunctionDescriptor function, UnaryNode source, NullSafePair<PathNode> value) {
        this(tracker, function, source, value, null, IssueType.EXACT);
    }

    MultiAliasTx(NodeFactory tracker, FunctionDescriptor function, UnaryNode source, NullSafePair<PathNode> value,
                 SignedSet mask, IssueType weight) {
        super(tracker, null, function, source.getLocation(), source.getStoredLocation(), mask, true, weight);
        this.nodes = ProgramNode.childrenOf(source);
        this.value = value;
    }

    @Override
    public Ref<? extends ProgramNode> getNodes() {
        return nodes;
    }

    @Override
    public TaintEvent getKind() {
        // Only the second path of the pair goes into the event. Its confidence comes from
        // getPayload, and each call builds a new event.
        ValueEvent node = new ValueEvent(TaintEventType.ALIAS, nodes, getOwner(), getLocation(), getDefaultLocation(),
                getType(), getEndpoint(), value.second, null);
        node.setConfidenceInfo(getPayload());
        return node;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality adds the child nodes and the path pair to PathFlow's own test, and hashCode
        // mixes the same fields, so the two stay consistent.
        return super.equals(obj) && nodes.equals(((MultiAliasTx) obj).nodes) && Objects.equals(value, ((MultiAliasTx) obj).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), nodes, value);
    }
}
