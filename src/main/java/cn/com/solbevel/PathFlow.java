/*
 * A trace element that holds a reason, a default location, a tag mask, a marker flag and an issue
 * type, all built by subclasses. Its weight is the issue type's confidence, and applyTo and the
 * tag getters are handed on to the mask. Equality compares class, owner, location, reason and
 * mask, and leaves out the marker, issue type and default location. hashCode uses the same four
 * fields.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

/**
 * A flow element inside one function (a read, a return, an operation): its reason, its mask of
 * taint tags and its confidence. Marked elements are shown as steps of a trace.
 */
public abstract class PathFlow extends ListElement {
    private static final long serialVersionUID = 1L;
    private final Reason<? extends Rule> reason;
    private final AbstractSourceLocation defaultLocation;
    private final SignedSet mask;
    private final boolean marked;
    private final IssueType events;

    protected PathFlow(NodeFactory tracker, Reason<? extends Rule> reason, FunctionDescriptor function, AbstractSourceLocation location,
                       AbstractSourceLocation defaultLocation, SignedSet mask, boolean marked, IssueType events) {
        super(function, location);
        this.reason = reason;
        // With a tracker, the default location goes through its cachePattern; without one it is
        // stored as given.
        this.defaultLocation = tracker == null ? defaultLocation : tracker.cachePattern(defaultLocation);
        // A null mask becomes SignedSet.EMPTY2, so getType, applyTo and the tag getters never see
        // null.
        this.mask = mask == null ? SignedSet.EMPTY2 : mask;
        this.marked = marked;
        this.events = events;
    }

    protected PathFlow(NodeFactory tracker, Reason<? extends Rule> reason, FunctionDescriptor function, AbstractSourceLocation location,
                       AbstractSourceLocation defaultLocation) {
        // Short form: empty mask, marked, with IssueType.EXACT as the payload.
        this(tracker, reason, function, location, defaultLocation, null, true, IssueType.EXACT);
    }

    @Override
    public float getWeight() {
        // Weight is the payload's confidence, so flows of the same issue type weigh the same.
        return getPayload().confidence();
    }

    @Override
    public IssueType getPayload() {
        return events;
    }

    @Override
    public Reason<? extends Rule> getEndpoint() {
        return reason;
    }

    @Override
    public AbstractSourceLocation getDefaultLocation() {
        return defaultLocation;
    }

    @Override
    public SignedSet getType() {
        return mask;
    }

    @Override
    public boolean isMarked() {
        return marked;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public ElementRef getElementRef() {
        // Builds a new key around this flow on every call.
        return new TxKey(this);
    }

    @Override
    public void applyTo(TagSet tags) {
        mask.applyTo(tags);
    }

    @Override
    public TagSet getPositive() {
        return mask.getPositive();
    }

    @Override
    public TagSet getNegative() {
        return mask.getNegative();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The class must match exactly, so two subclasses with equal fields are still unequal.
        if (obj == null || getClass() != obj.getClass()) return false;
        PathFlow that = (PathFlow) obj;
        return CompareUtils.equal(getOwner(), that.getOwner()) && CompareUtils.equal(getLocation(), that.getLocation())
                && CompareUtils.equal(reason, that.reason) && mask.equals(that.mask);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal flows always hash alike.
        return java.util.Objects.hash(getOwner(), getLocation(), reason, mask);
    }
}
