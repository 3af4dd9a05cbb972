/*
 * Base class for the steps of a reported trace, holding one step's reference, function, start and
 * end locations, change details, reason and static type, plus optional nested steps and a
 * confidence. Subclasses give the kind and the description. This class derives the reporting
 * location, equality, hashing and ordering from those fields, and flattens a step and its nested
 * steps into edges through collectPoints.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import cn.com.solbevel.util.CompareUtils;

/**
 * A step of a reported taint trace: where it happens, in which function, what it did to the
 * taint (details) and the rule behind it. Built from the flow elements by their getKind().
 */
public abstract class TaintEvent implements SerializableMarker, Comparable {
    private final Ref reference;
    private final FunctionDescriptor origin;
    protected final AbstractSourceLocation startPoint;
    protected final AbstractSourceLocation endPoint;
    protected final Diff details;
    protected final Reason<?> reason;
    protected final TypeMeta type;
    private List<TaintEvent> children;
    private IssueType confidence;

    protected TaintEvent(Ref reference, FunctionDescriptor origin, AbstractSourceLocation startPoint, AbstractSourceLocation endPoint,
                         Diff details, Reason<?> reason, TypeMeta type) {
        this.reference = reference;
        this.origin = origin;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.details = details;
        this.reason = reason;
        this.type = type;
    }

    /**
     * The static type of the expression a step is built from, or null when it has none.
     */
    public static TypeMeta scopeOf(ResolvedType node) {
        TypeRef ref = node == null ? null : node.getResolvedType();
        return ref == null ? null : ref.getTypeMeta();
    }

    public abstract TaintEventType kind();

    public abstract String describe();

    public String describeDetailed(boolean showRole, boolean prefixFile) {
        return describe();
    }

    public String label() {
        return kind().getLabel();
    }

    public Ref getReference() {
        return reference;
    }

    public FunctionDescriptor getOrigin() {
        return origin;
    }

    /**
     * Where the step is reported; the second location when the first is unknown.
     */
    public AbstractSourceLocation getStartPoint() {
        // Null only when both locations are null; collectPoints then adds nothing for this step.
        return startPoint != null ? startPoint : endPoint;
    }

    /**
     * The rule of the reason behind this step, or null.
     */
    public LoadedRule getValue() {
        return reason == null ? null : reason.getRule();
    }

    public void setConfidenceInfo(IssueType confidence) {
        this.confidence = confidence;
    }

    public void addChild(TaintEvent child) {
        if (children == null) {
            // The list is made on the first addChild, so steps without nested steps carry none.
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public List<TaintEvent> getChildren() {
        // The empty list returned when there are no children cannot be added to, so nesting must
        // go through addChild.
        return children == null ? Collections.<TaintEvent>emptyList() : children;
    }

    /**
     * Adds the location of this step and of its nested steps.
     */
    public void collectPoints(Collection<AbstractSourceLocation> points) {
        AbstractSourceLocation point = getStartPoint();
        if (point != null) {
            points.add(point);
        }
        for (TaintEvent child : getChildren()) {
            // Pre-order: a step with children B and C yields its own point, then B's subtree, then
            // C's. A step must never be its own descendant, or this recursion never ends.
            child.collectPoints(points);
        }
    }

    public Collection<NodeSource> getEdges() {
        List<AbstractSourceLocation> points = new ArrayList<>();
        collectPoints(points);
        List<NodeSource> edges = new ArrayList<>(points.size());
        for (AbstractSourceLocation point : points) {
            // Each point becomes a NodeSource lambda that returns it; repeated locations give
            // repeated edges.
            edges.add(() -> point);
        }
        return edges;
    }

    public HashObject toSummary() {
        // The cast picks the constructor overload that takes a String; the summary keeps only
        // reference and origin.
        return new HashObject(reference, origin, (String) null);
    }

    public int contentHash() {
        return hashCode();
    }

    public boolean equalsNode(TaintEvent other) {
        return equals(other);
    }

    @Override
    public int hashCode() {
        int h = kind().hashCode();
        h = h * 31 + (reference == null ? 0 : reference.hashCode());
        h = h * 31 + (origin == null ? 0 : origin.hashCode());
        // The hash leaves out the rule that equals also compares, so steps that differ only in
        // rule share a hash, which Java's contract allows.
        return h * 31 + (getStartPoint() == null ? 0 : getStartPoint().hashCode());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes means instances of two different subclasses are never equal, even when
        // their fields match.
        if (o == null || getClass() != o.getClass()) return false;
        TaintEvent other = (TaintEvent) o;
        return CompareUtils.equal(reference, other.reference) && CompareUtils.equal(origin, other.origin)
                && CompareUtils.equal(getStartPoint(), other.getStartPoint())
                && CompareUtils.equal(getValue(), other.getValue());
    }

    /**
     * Orders by kind, location, reference and rule.
     */
    public int compareNode(TaintEvent other) {
        if (this == other) return 0;
        // Unlike equals, this ordering does not look at the origin function, so two steps with
        // different origins can compare as 0.
        int r = kind().compareTo(other.kind());
        if (r != 0) return r;
        if ((r = CompareUtils.compare(getStartPoint(), other.getStartPoint(), 1)) != 0) return r;
        if ((r = CompareUtils.compare(reference, other.reference, 1)) != 0) return r;
        return CompareUtils.compare(getValue(), other.getValue(), 1);
    }

    @Override
    public int compareTo(Object o) {
        // Any argument that is not a TaintEvent makes the cast throw ClassCastException.
        return compareNode((TaintEvent) o);
    }

    @Override
    public String toString() {
        return describe();
    }
}
