/*
 * A flow step that records a function reference bound to a receiver, or in reverse a dereference
 * of the receiver to call the function. Its trace event is built anew on each getKind call as a
 * ValueEvent of kind REF or DEREF, and its nodes are the referent function's children view. Start
 * and end location are both the given source, and the type passed up is always EXACT.
 */
package cn.com.solbevel;

import java.util.Objects;

/**
 * Flow element: a function is referenced (its address taken) and bound to a receiver; reversed,
 * the receiver is dereferenced to call it.
 */
public class ReferenceTx extends PathFlow {
    private static final long serialVersionUID = 1L;
    private final FunDecl referent;
    private final ReceiverRef sink;
    private final boolean reverse;

    ReferenceTx(NodeFactory tracker, Reason<? extends Rule> reason, FunctionDescriptor function, AbstractSourceLocation source,
                FunDecl referent, ReceiverRef sink, SignedSet mask) {
        // The shorter constructor defaults to the forward, reference direction.
        this(tracker, reason, function, source, referent, sink, mask, false);
    }

    ReferenceTx(NodeFactory tracker, Reason<? extends Rule> reason, FunctionDescriptor function, AbstractSourceLocation source,
                FunDecl referent, ReceiverRef sink, SignedSet mask, boolean reverse) {
        super(tracker, reason, function, source, source, mask, true, IssueType.EXACT);
        this.referent = referent;
        this.sink = sink;
        this.reverse = reverse;
    }

    @Override
    public Ref<? extends ProgramNode> getNodes() {
        return ProgramNode.childrenView(referent, true);
    }

    @Override
    public TaintEvent getKind() {
        ValueEvent node = new ValueEvent(reverse ? TaintEventType.DEREF : TaintEventType.REF, getNodes(), getOwner(),
                getLocation(), getDefaultLocation(), getType(), getEndpoint(), null, null);
        node.setConfidenceInfo(getPayload());
        return node;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) return false;
        ReferenceTx that = (ReferenceTx) obj;
        // The referent is compared by identity while the receiver uses equals; hashCode leaves the
        // referent out, which keeps it consistent with equals.
        return referent == that.referent && Objects.equals(sink, that.sink) && reverse == that.reverse;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), sink, reverse);
    }

    @Override
    public String toString() {
        return (reverse ? "deref " : "ref ") + sink;
    }
}
