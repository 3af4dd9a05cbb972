/*
 * Holds the common data of a taint step at a call site: the call's child nodes, the resolved
 * target, the call's display name and stored location, the reason and the tag mask. Weight,
 * payload, tags and level are derived from these fields and from the element list that ListElement
 * supplies. Subclasses fill prefix and suffix, and resolveAffix renders an argument or receiver of
 * the call as source text. Two steps are equal when owner, location, reason and mask match,
 * whatever the call or target.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

/**
 * A flow element at a call: the call, the call-graph target it resolves to, the reason and mask
 * of the flow, and the captions of what enters (prefix) and leaves (suffix) the call.
 */
public abstract class BaseTx extends ListElement {
    private static final long serialVersionUID = 1L;
    protected final Ref<FunctionCall> node;
    /**
     * May be null; getPayload then falls back to EXACT, as it does when the target has no
     * priority.
     */
    protected final ResolutionTarget owner12;
    protected final String label;
    protected final AbstractSourceLocation path;
    protected Diff diff;
    protected String prefix;
    protected String suffix;
    private final Reason<? extends Rule> reason;
    private final boolean receiverCheck;
    private final boolean marked;

    protected BaseTx(NodeFactory tracker, ResolutionTarget signature, FunctionDescriptor function, FunctionCall location,
                     Reason<? extends Rule> reason, SignedSet mask, boolean receiverCheck, boolean marked) {
        super(function, location.getLocation());
        this.node = ProgramNode.childrenOf(location);
        this.owner12 = signature;
        this.label = location.getDisplayName();
        // With a tracker the stored location is passed through its cachePattern; without one it is
        // kept as given.
        this.path = tracker == null ? location.getStoredLocation() : tracker.cachePattern(location.getStoredLocation());
        // A null mask is replaced by EMPTY2, so getMeta and the tag methods have an object to
        // call.
        this.diff = mask == null ? SignedSet.EMPTY2 : mask;
        this.reason = reason;
        this.receiverCheck = receiverCheck;
        this.marked = marked;
    }

    /**
     * A receiver is tracked when its access path has no cycle and stays within the extended
     * limits.
     */
    public static boolean isTracked(ReceiverRef ref) {
        // A null path counts as tracked.
        return ref.path == null || AliasAnalyzer.isTrackable(ref.path, LocationUtils.extendedLimits);
    }

    /**
     * A missing receiver, or one that is tracked.
     */
    public static boolean isSkippable(ReceiverRef ref) {
        return ref == null || isTracked(ref);
    }

    /**
     * The text of the argument or receiver of the call that the kind names, else the kind itself.
     */
    public static String describe(FunctionCall call, ReceiverKind kind) {
        try {
            Expression argument = ReceiverKind.findProperty(call, kind);
            if (argument != null) {
                return new SourcePrinter(argument).toSource();
            }
        } catch (ReceiverException ignore) {
            // not an argument of this call
        }
        // Without an enclosing module there is no language to format for, so the kind's own
        // toString is used.
        CompilationUnit unit = call.getEnclosingModule();
        return unit == null ? kind.toString() : kind.format(unit.getLanguage());
    }

    protected String resolveAffix(FunctionCall location, ReceiverKind kind) {
        return describe(location, kind);
    }

    protected Diff getMeta() {
        return diff;
    }

    @Override
    public float getWeight() {
        // The list's product times the payload confidence, e.g. a product of 0.5 and a confidence
        // of 0.8 give 0.4.
        return getDefaultList().getProduct() * getPayload().confidence();
    }

    @Override
    public IssueType getPayload() {
        return owner12 == null || owner12.getPriority() == null ? IssueType.EXACT : owner12.getPriority();
    }

    @Override
    public Reason<? extends Rule> getEndpoint() {
        return reason;
    }

    @Override
    public AbstractSourceLocation getDefaultLocation() {
        return path;
    }

    @Override
    public Ref<FunctionCall> getNodes() {
        return node;
    }

    @Override
    public SignedSet getType() {
        // getType yields the mask only when it is a SignedSet; any other Diff gives EMPTY2, though
        // getMeta still returns it.
        return diff instanceof SignedSet ? (SignedSet) diff : SignedSet.EMPTY2;
    }

    @Override
    public boolean isMarked() {
        return marked;
    }

    /**
     * One more than the deepest element of the nested list, 0 without one.
     */
    @Override
    public int getLevel() {
        ElementList list = getDefaultList();
        // The default list is compared by identity, so only that shared instance counts as no
        // list.
        return list == ElementList.getDefault() ? 0 : list.getMaxLevel() + 1;
    }

    @Override
    public ElementRef getElementRef() {
        return new TxKey(this);
    }

    @Override
    public void applyTo(TagSet tags) {
        getMeta().applyTo(tags);
    }

    @Override
    public TagSet getPositive() {
        return getMeta().getPositive();
    }

    @Override
    public TagSet getNegative() {
        return getMeta().getNegative();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        BaseTx that = (BaseTx) obj;
        // The call node, target, label and affixes are left out, so steps at one location with the
        // same owner, reason and mask are equal.
        return CompareUtils.equal(getOwner(), that.getOwner()) && CompareUtils.equal(getLocation(), that.getLocation())
                && CompareUtils.equal(reason, that.reason) && CompareUtils.equal(diff, that.diff);
    }

    @Override
    public int hashCode() {
        // Hashes the same four values that equals compares.
        return java.util.Objects.hash(getOwner(), getLocation(), reason, diff);
    }
}
