/*
 * Models a call summary edge that starts at one receiver reference and ends at a source pattern,
 * producing an OutCallNode event. The constructor derives the mask from the reason when none is
 * given, and the suffix from the call location when a source is present. equals and hashCode use
 * the base fields plus source and pattern, with the hash cached and reset by readObject.
 * getElementRef wraps the edge in a key that keeps only the source.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Summary edge that starts at a single receiver reference.
 */
public class UnidirectionalEdge extends BaseTx {
    /**
     * Read directly by UnidirectionalEdgeKey. When null at construction, the suffix is not
     * derived.
     */
    ReceiverRef source;
    private AbstractSourceLocation pattern;
    private TypeMeta metadata;
    private transient int cachedHash = -1;

    private static final long serialVersionUID = -5127715817650890084L;

    UnidirectionalEdge(NodeFactory tracker, ResolutionTarget signature, FunctionDescriptor function, FunctionCall location, Reason<? extends Rule> reason, ReceiverRef source, AbstractSourceLocation pattern, SignedSet mask, boolean receiverCheck) {
        // A null mask falls back to CallTx.signsOf(reason), and the last flag is true exactly when
        // a reason is given.
        super(tracker, signature, function, location, reason, mask == null ? CallTx.signsOf(reason) : mask, receiverCheck, reason != null);
        this.source = source;
        this.pattern = pattern;
        // Only a suffix is derived, because the edge has a single receiver end.
        if (this.source != null) {
            this.suffix = resolveAffix(location, this.source.getKind());
        }
        this.metadata = TaintEvent.scopeOf(location);
    }

    @Override
    public TaintEvent getKind() {
        OutCallNode node = new OutCallNode(this.node, owner12 == null ? null : owner12.getMethod(),
                owner12, label, getOwner(), getEndpoint(),
                source, pattern,
                getDefaultLocation(), getMeta(), metadata, this.suffix);
        node.setConfidenceInfo(getPayload());
        return node;
    }

    @Override
    public int compareElement(ListElement element) {
        int order = super.compareElement(element);
        if (order != 0)
            return order;
        // Ties on the base ordering are broken by source, and the cast is reached only after such
        // a tie.
        return source.compareRef(((UnidirectionalEdge) element).source);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        UnidirectionalEdge that = (UnidirectionalEdge) obj;
        // source is compared by calling equals on it, so this needs a non-null source.
        if (!source.equals(that.source)) return false;
        if (!pattern.equals(that.pattern)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // -1 means the hash has not been computed yet.
        if (cachedHash != -1) return cachedHash;
        int result = super.hashCode();
        result = 31 * result + source.hashCode();
        result = 31 * result + pattern.hashCode();
        cachedHash = result;
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("<-").append(owner12 == null ? "" : owner12.getMethod().getName())
                .append('(').append(source).append(')')
                .append(" @ ").append(getLocation().getShortLocation())
                .toString();
    }

    @Override
    public ElementRef getElementRef() {
        return new UnidirectionalEdgeKey(this);
    }

    private void readObject(ObjectInputStream p) throws IOException, ClassNotFoundException {
        // Reset because the transient field is restored as 0, not -1, so a stale 0 would otherwise
        // be returned as the hash.
        p.defaultReadObject();
        this.cachedHash = -1;
    }
}
