/*
 * Models a call summary edge that links a source receiver reference to a target receiver
 * reference, and turns it into an InOutCallNode event on demand. The constructors derive the
 * prefix and suffix from the call location for whichever ends are present. getKind adds child
 * events for the marked elements of the attached list. equals and hashCode identify the edge by
 * the base fields plus its ends and pattern, while the key from getElementRef uses only the ends.
 * The hash is cached in a transient field that readObject resets after deserialization.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.Objects;

/**
 * Summary edge from a source receiver reference to a target receiver reference.
 */
public class BidirectionalEdge extends BaseTx {
    protected ReceiverRef source;
    protected ReceiverRef target;
    protected AbstractSourceLocation pattern;
    /**
     * Elements folded into this edge: getKind turns each marked one into a child event, and
     * getDefaultList exposes the whole list.
     */
    private ElementList sequence;
    private final boolean reversible;
    /**
     * -1 means not yet computed. A real hash that equals -1 is simply recomputed on each call and
     * gives the same value.
     */
    private transient int cachedHash = -1;
    private TypeMeta metadata;

    private static final long serialVersionUID = 2162516238917949356L;

    /**
     * Delegates with receiverCheck set to true.
     */
    BidirectionalEdge(NodeFactory tracker, ResolutionTarget signature, FunctionDescriptor function, FunctionCall location, Reason<? extends Rule> reason, ReceiverRef source, ReceiverRef target, AbstractSourceLocation pattern, ElementList sequence, boolean reversible, SignedSet mask) {
        this(tracker, signature, function, location, reason, source, target, pattern, sequence, reversible, mask, true);
    }

    BidirectionalEdge(NodeFactory tracker, ResolutionTarget signature, FunctionDescriptor function, FunctionCall location, Reason<? extends Rule> reason, ReceiverRef source, ReceiverRef target, AbstractSourceLocation pattern, ElementList sequence, boolean reversible, SignedSet mask, boolean receiverCheck) {
        super(tracker, signature, function, location, reason, mask, receiverCheck, false);
        this.source = source;  // may be null
        this.target = target;  // may be null
        this.pattern = pattern;
        this.sequence = sequence;
        this.reversible = reversible;
        // These checks run only with assertions enabled, so without them an end that fails
        // isSkippable is still accepted.
        assert isSkippable(source) : source;
        assert isSkippable(target) : target;
        // Each affix is derived only for an end that is present, so a null source or target leaves
        // prefix or suffix untouched by this constructor.
        if (this.source != null) {
            this.prefix = resolveAffix(location, this.source.getKind());
        }
        if (this.target != null) {
            this.suffix = resolveAffix(location, this.target.getKind());
        }
        this.metadata = TaintEvent.scopeOf(location);
    }

    @Override
    public TaintEvent getKind() {
        InOutCallNode node = new InOutCallNode(this.node, owner12 == null ? null : owner12.getMethod(),
                owner12, label, getOwner(), getEndpoint(), source, target, pattern,
                getDefaultLocation(), getMeta(), metadata, prefix, suffix);
        // Only marked elements become children, in the list's iteration order; unmarked ones stay
        // in the list returned by getDefaultList.
        for (Iterator<ListElement> I = sequence.iterator(); I.hasNext(); ) {
            ListElement element = I.next();
            if (element.isMarked()) {
                node.addChild(element.getKind());
            }
        }
        node.setConfidenceInfo(getPayload());
        return node;
    }

    @Override
    public ElementList getDefaultList() {
        return sequence;
    }

    @Override
    public boolean isComplete() {
        return reversible;
    }

    @Override
    public int compareElement(ListElement other) {
        // Ties on the base ordering are broken by target first, then source. The casts are reached
        // only after super reports a tie.
        int order = super.compareElement(other);
        if (order != 0)
            return order;
        order = target.compareRef(((BidirectionalEdge) other).target);
        if (order != 0)
            return order;
        return source.compareRef(((BidirectionalEdge) other).source);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Uses getClass rather than instanceof, so a SubstitutedEdge never equals a plain
        // BidirectionalEdge with the same fields.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        BidirectionalEdge that = (BidirectionalEdge) obj;
        // sequence, reversible and metadata are not compared, so edges differing only in these are
        // equal; hashCode mixes exactly the compared fields to stay consistent.
        if (!Objects.equals(source, that.source)) return false;
        if (!Objects.equals(target, that.target)) return false;
        if (!pattern.equals(that.pattern)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        if (cachedHash != -1) return cachedHash;
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(source);
        result = 31 * result + Objects.hashCode(target);
        result = 31 * result + pattern.hashCode();
        cachedHash = result;
        return result;
    }

    @Override
    public String toString() {
        // Gives for example "<->foo(a->b) @ loc" followed directly by the list's own text, with an
        // empty name when there is no owner.
        return new StringBuilder()
                .append("<->").append(owner12 == null ? "" : owner12.getMethod().getName())
                .append('(').append(source).append("->").append(target).append(')')
                .append(" @ ").append(getLocation().getShortLocation())
                .append(getDefaultList().toString())
                .toString();
    }

    @Override
    public ElementRef getElementRef() {
        // Builds a fresh key on each call. Keys compare by the base fields plus source and target
        // only, so two edges with different patterns can share a key.
        return new BidirectionalEdgeKey(this);
    }

    /**
     * The cached hash need be recomputed
     */
    private void readObject(ObjectInputStream p) throws IOException, ClassNotFoundException {
        // Field initializers do not run during deserialization, so the transient cachedHash would
        // come back as 0 and be returned as the hash; resetting it to -1 forces a recompute.
        p.defaultReadObject();
        this.cachedHash = -1;
    }

}
