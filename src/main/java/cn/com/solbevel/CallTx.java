/*
 * A call-entry flow element: it records the receiver or argument through which a value enters a
 * called function, and the source pattern matched there. It passes the reason's signs, if any, to
 * BaseTx. On request, getKind turns the element into an InCallNode for the trace. equals and
 * hashCode extend the base identity with the receiver reference, so two elements at the same call
 * that differ only in source stay distinct.
 */
package cn.com.solbevel;

/**
 * A flow element where a value enters a called function through the given argument or receiver,
 * as at a sink. Where the reason's rule carries signs, the element carries them.
 */
public class CallTx extends BaseTx {
    private static final long serialVersionUID = 1L;
    protected final ReceiverRef source;
    protected final AbstractSourceLocation pattern;
    private final TypeMeta metadata;

    CallTx(NodeFactory tracker, ResolutionTarget signature, FunctionDescriptor function, FunctionCall location,
           Reason<? extends Rule> reason, ReceiverRef source, AbstractSourceLocation pattern, boolean marked) {
        // The signs are computed from the reason inside the super call, because the fields cannot
        // be set before it; signsOf also accepts a null reason.
        super(tracker, signature, function, location, reason, signsOf(reason), true, marked);
        this.source = source;
        this.pattern = pattern;
        // prefix is resolved only when a receiver is given; with a null source it keeps whatever
        // BaseTx set.
        if (source != null) {
            this.prefix = resolveAffix(location, source.getKind());
        }
        this.metadata = TaintEvent.scopeOf(location);
    }

    /**
     * Gives null when the reason is null, its rule is null, or the rule is not a Diff; otherwise
     * it joins the Diff's positive and negative sets through SignedSet.ofSets.
     */
    static SignedSet signsOf(Reason<? extends Rule> reason) {
        Rule rule = reason == null ? null : reason.getRule();
        return rule instanceof Diff ? SignedSet.ofSets(((Diff) rule).getPositive(), ((Diff) rule).getNegative()) : null;
    }

    /**
     * Checks the tags that reach the call; this element accepts all.
     */
    public void visitEmpty(TagSet receiver) throws AnalysisException {
    }

    @Override
    public TaintEvent getKind() {
        // A new InCallNode is built on every call; the method comes from owner12, or is null when
        // owner12 is absent.
        InCallNode node = new InCallNode(this.node, owner12 == null ? null : owner12.getMethod(), owner12, label,
                getOwner(), getEndpoint(), source, pattern, getDefaultLocation(), getMeta(), metadata, prefix);
        node.setConfidenceInfo(getPayload());
        return node;
    }

    @Override
    public boolean equals(Object obj) {
        // hashCode mixes source in the same way, so elements that are equal here also hash alike.
        return super.equals(obj) && java.util.Objects.equals(source, ((CallTx) obj).source);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + (source == null ? 0 : source.hashCode());
    }
}
