/*
 * Flow element for a call. Its getKind builds a new FieldTaintChangeEvent from the receiver
 * reference, the full reason list and the static type of the call expression, and stamps the event
 * with this element's confidence payload.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * Flow element at a call: rules mark the given argument or receiver of the call as tainted, or
 * change its tags.
 */
public class TaintCall extends BaseTx {
    private static final long serialVersionUID = 1L;
    private final ReceiverRef source;
    private final List<Reason<? extends Rule>> reasons;
    private final TypeMeta metadata;

    TaintCall(NodeFactory tracker, ResolutionTarget signature, FunctionDescriptor function, FunctionCall location,
              ReceiverRef source, SignedSet mask, List<Reason<? extends Rule>> reasons) {
        // The base element takes only the first reason, or null when the list is empty; reasons
        // itself must not be null.
        super(tracker, signature, function, location, reasons.isEmpty() ? null : reasons.get(0), mask, true, true);
        this.source = source;
        this.reasons = reasons;
        this.metadata = TaintEvent.scopeOf(location);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public TaintEvent getKind() {
        FieldTaintChangeEvent event = new FieldTaintChangeEvent(node, getOwner(), getLocation(), label, source, getMeta(),
                (List) reasons, metadata);
        event.setConfidenceInfo(getPayload());
        return event;
    }

    @Override
    public boolean equals(Object obj) {
        // The casts rely on super.equals returning false for objects of any other class.
        return super.equals(obj) && java.util.Objects.equals(source, ((TaintCall) obj).source)
                && reasons.equals(((TaintCall) obj).reasons);
    }

    @Override
    public int hashCode() {
        return (super.hashCode() * 31 + (source == null ? 0 : source.hashCode())) * 31 + reasons.hashCode();
    }
}
