/*
 * Extends the bidirectional edge so that lazy placeholders in its receiver paths are filled with a
 * constant when the event is built. substitute rewrites source and target and then takes one of
 * two routes. For a non-default list, it recurses into marked child edges of the same kind with
 * the same constant. For the default list, it sets the confidence from whether a constant was
 * given. getWeight multiplies child weights by the substitution's confidence.
 */
package cn.com.solbevel;

import java.util.Iterator;

/**
 * Edge whose lazy path elements are replaced by the given constant value.
 */
public class SubstitutedEdge extends BidirectionalEdge {
    private final ConstValue substitution;
    private final TypeMeta metadata2;

    public SubstitutedEdge(NodeFactory tracker, ResolutionTarget signature, FunctionDescriptor function, FunctionCall location, Reason<? extends Rule> reason, ReceiverRef source, ReceiverRef target, AbstractSourceLocation pattern,
                           ElementList elements, ConstValue substitution) {
        // Keeps the reason only for the default list, compared by identity; the edge is always
        // reversible and has no mask.
        super(tracker, signature, function, location, elements == ElementList.getDefault() ? reason : null, source, target, pattern, elements, true, null);
        this.substitution = substitution;
        // Kept separately from the parent's private metadata field, though both are computed from
        // the location.
        this.metadata2 = TaintEvent.scopeOf(location);
    }

    @Override
    public TaintEvent getKind() {
        return substitute(this.substitution);
    }

    private TaintEvent substitute(ConstValue substitution) {
        // Each end is rebuilt only if its path holds a LAZY element; otherwise the same reference
        // is reused.
        ReceiverRef source = substitutePosition(this.source, substitution);
        ReceiverRef target = substitutePosition(this.target, substitution);
        FunctionDescriptor routine = owner12 == null ? null : owner12.getMethod();
        InOutCallNode node = new InOutCallNode(this.node, routine, owner12, label, getOwner(), getEndpoint(),
                source, target, pattern, path, getMeta(), metadata2, this.prefix, this.suffix);
        ElementList elements = getDefaultList();
        // Identity comparison: only a list other than the shared default contributes children.
        if (elements != ElementList.getDefault()) {
            for (Iterator<ListElement> I = elements.iterator(); I.hasNext(); ) {
                ListElement element = I.next();
                if (!element.isMarked()) continue;
                // Nested substituted edges receive this edge's constant rather than their own.
                if (element instanceof SubstitutedEdge) {
                    node.addChild(((SubstitutedEdge) element).substitute(substitution));
                } else {
                    node.addChild(element.getKind());
                }
            }
            node.setConfidenceInfo(getEvents());
        } else {
            // With the default list, confidence is EXACT when a constant is present and INEXACT
            // when it is null.
            node.setConfidenceInfo(selectEnds(substitution));
        }
        return node;
    }

    private IssueType getEvents() {
        return getPayload();
    }

    private IssueType selectEnds(ConstValue substitution) {
        return substitution == null ? IssueType.INEXACT : IssueType.EXACT;
    }

    @Override
    public float getWeight() {
        return scaledProduct() * selectEnds(substitution).confidence();
    }

    private float scaledProduct() {
        // Starts from the payload confidence and multiplies by every element's weight, marked or
        // not, recursing through nested substituted edges; for example a payload of 1.0 with child
        // weights 0.9 and 0.5 gives 0.45.
        float product = getEvents().confidence();
        for (Iterator<ListElement> I = getDefaultList().iterator(); I.hasNext(); ) {
            ListElement element = I.next();
            if (element instanceof SubstitutedEdge) {
                product *= ((SubstitutedEdge) element).scaledProduct();
            } else {
                product *= element.getWeight();
            }
        }
        return product;
    }

    /**
     * For example, a path [a, LAZY, b] with constant v becomes [a, v, b] under the same kind,
     * while a path without LAZY returns the argument itself.
     */
    private static ReceiverRef substitutePosition(ReceiverRef ref, ConstValue substitution) {
        if (!hasPlaceholder(ref)) {
            return ref;
        }
        ElementPath builder = ElementPath.EMPTY;
        for (PathElement key : ref.getPathOf()) {
            // Placeholders are recognized by identity with ElementPath.LAZY, not by equals.
            if (key != ElementPath.LAZY) {
                builder = builder.append(key);
            } else {
                builder = builder.append(ElementPath.fromValue(substitution));
            }
        }
        return new ReceiverRef(ref.getKind(), builder);
    }

    private static boolean hasPlaceholder(ReceiverRef ref) {
        Iterable<PathElement> paths = ref.getPathOf();
        for (PathElement key : paths) {
            if (key == ElementPath.LAZY)
                return true;
        }
        return false;
    }

}
