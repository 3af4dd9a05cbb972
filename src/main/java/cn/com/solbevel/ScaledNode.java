/*
 * Specializes a call edge in two ways. An issue type scales its weight and, when below full
 * confidence, replaces its payload. A receiver filter can also reject receivers in visitEmpty. The
 * constructor keeps the rule from the reason, stores the RuleEntry argument as bound and stores
 * the RuleSetFilter argument as filter.
 */
package cn.com.solbevel;

/**
 * Call edge whose payload is scaled by a given issue type and whose receiver
 * must pass an optional filter.
 */
public class ScaledNode extends CallTx {
    private Rule value;
    private RuleEntry bound;
    private RuleSetFilter filter;
    private IssueType scale;

    private static final long serialVersionUID = 5299462624517313923L;

    ScaledNode(NodeFactory tracker, ResolutionTarget signature, FunctionDescriptor function, FunctionCall location,
               Reason<? extends Rule> reason, ReceiverRef source, AbstractSourceLocation sink, RuleSetFilter mask, RuleEntry filter, IssueType weight) {
        super(tracker, signature, function, location, reason, source, sink, true);
        // reason must be non-null here.
        this.value = reason.getRule();
        this.bound = filter;
        this.filter = mask;
        this.scale = weight;
    }

    @Override
    public float getWeight() {
        // Multiplies the list product, the unscaled base payload confidence and the scale; for
        // example 0.5 × 1.0 × 0.8 gives 0.4. Calling super.getPayload keeps a scale below 1 from
        // being applied twice.
        return getDefaultList().getProduct() * super.getPayload().confidence() * scale.confidence();
    }

    @Override
    public IssueType getPayload() {
        // A scale with confidence below 1 replaces the payload, and a scale at 1 or above leaves
        // the base payload as is.
        if (scale.confidence() < 1) {
            return scale;
        } else {
            return super.getPayload();
        }
    }

    @Override
    public RuleSetFilter getTarget() {
        return this.filter;
    }

    @Override
    public void visitEmpty(TagSet receiver) throws AnalysisException {
        // A null filter accepts every receiver, and a rejected receiver aborts with
        // AnalysisException.
        if (this.filter != null && !this.filter.test(receiver)) {
            throw new AnalysisException();
        }
    }

    @Override
    protected Diff getMeta() {
        return super.diff;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        ScaledNode that = (ScaledNode) obj;
        // filter is not compared, so nodes that differ only in their receiver filter are equal;
        // hashCode leaves it out as well.
        if (!value.equals(that.value)) return false;
        if (bound != null ? !bound.equals(that.bound) : that.bound != null) return false;
        return scale.equals(that.scale);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + value.hashCode();
        result = 31 * result + (bound != null ? bound.hashCode() : 0);
        result = 31 * result + scale.hashCode();
        return result;
    }

    // Getter and Setter functions
    // ---------------------------


    public Rule getValue() {
        return value;
    }

    public void setValue(Rule value) {
        this.value = value;
    }

    public RuleEntry getBound() {
        return bound;
    }

    /**
     * Changes equals and hashCode, which are not cached.
     */
    public void setBound(RuleEntry bound) {
        this.bound = bound;
    }
}
