/*
 * Return action for taint moving from one resolved value at a sub-path into another value at its
 * own sub-path, justified by a signed rule. collect takes the recorded sources of the from value
 * and passes them through an ExtractNodeFactory keyed on the from sub-path, and transform wraps
 * each chain in a TransferNode. getFx builds the element for this flow: a keyed bidirectional edge
 * when the target sits at a call site, or a typed plain node when it is a free expression.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class TaintTransfer extends ReturnAction implements FxSource, Serializable {
    private final ResolvedType from;
    private final ElementPath fromTaint;
    private final ResolvedType to;
    private final ElementPath toTaint;
    private final Reason<SignedRule> types;
    /**
     * Not serialized, so after deserialization it is null and getFx rebuilds it on first use.
     */
    private transient ListElement cached = null;
    @Nullable
    private final FunctionDescriptor filter;
    final FunctionTaintAnalyzer context;

    public TaintTransfer(FunctionTaintAnalyzer analyzer, ResolvedType from2, ElementPath fromTaint2, ResolvedType to2, ElementPath toTaint2, Reason types2, @Nullable TypedBinding ref, UseContext agent, FunctionDescriptor fx) {
        super(analyzer, ref, agent);
        this.context = analyzer;
        this.from = from2;
        this.fromTaint = fromTaint2;
        this.to = to2;
        this.toTaint = toTaint2;
        this.types = types2;
        this.filter = fx;
        analyzer.env.log(() -> {
            // The from sub-path is shown only when it is not EMPTY, and types.getRule() is
            // evaluated only when the supplier runs.
            return "Passthru (TaintTransfer) " + ref + " <- " + from2 + (fromTaint2 != ElementPath.EMPTY ? "." + fromTaint2 : "") + " @ " + FunctionTaintAnalyzer.targetName(to2) + AbstractRule.formatShortId(this.types.getRule());
        });
    }

    @Override
    public SourceLocation getRefType() {
        return this.to.getLocation();
    }

    @Override
    public List<PathChainNode> collect(NodeRef input) {
        TaintFunctionAnalyzer taintFunctionAnalyzer = this.context.filter;
        // Uses the shared source lookup for from, then applies fromTaint to each result.
        return new ExtractNodeFactory(taintFunctionAnalyzer, this.fromTaint).transformAll(this.context.filter.sourcesFor(this.from));
    }

    @Override
    public PathChainNode transform(PathChainNode input) throws ConflictException {
        TaintFunctionAnalyzer taintFunctionAnalyzer = this.context.filter;
        return new TransferNode(taintFunctionAnalyzer, input, this);
    }

    @Override
    public ListElement getFx() {
        ResolutionTarget filterTarget;
        ReceiverRef castRoot;
        ReceiverRef ref;
        if (this.cached != null) {
            return this.cached;
        }
        FunctionCall site = null;
        // A call target becomes a RETURN receiver, an argument expression of a call becomes that
        // call's parameter receiver, and anything else gives no call site.
        if (this.to instanceof FunctionCall) {
            site = (FunctionCall) CompareUtils.cast(this.to);
            castRoot = new ReceiverRef(ReceiverKind.RETURN, this.toTaint);
        } else if ((this.to instanceof Expression) && (this.to.getParent() instanceof FunctionCall)) {
            site = (FunctionCall) CompareUtils.cast(this.to.getParent());
            castRoot = new ReceiverRef(ReceiverKind.ofParameterProperty((Expression) this.to), this.toTaint);
        } else {
            castRoot = null;
        }
        if (site != null) {
            filterTarget = null;
            if (this.filter != null) {
                filterTarget = FunctionTaintAnalyzer.makeTaintNode(site, this.filter);
            }
            // The source side is a parameter receiver when it is a call argument; otherwise index
            // 0 is used.
            if ((this.from instanceof Expression) && (this.from.getParent() instanceof FunctionCall)) {
                ref = new ReceiverRef(ReceiverKind.ofParameterProperty((Expression) this.from), this.fromTaint);
            } else {
                ref = new ReceiverRef(ReceiverKind.ofIndex(0), this.fromTaint);
            }
            this.cached = this.context.tracker.createBidirectionalEdgeKeyed(filterTarget, this.context.method, site, this.types, ref, castRoot, this.from.getLocation(), ElementList.getDefault(), false, hasOnlyPlainEdges(), true);
        } else if (this.to instanceof Expression) {
            Expression toExpr = (Expression) CompareUtils.cast(this.to);
            this.cached = this.context.tracker.createTypedPlainNode(this.context.method, this.types, this.to.getEnclosingStatement(), toExpr.toPair(), toExpr, hasOnlyPlainEdges(), true);
        }
        return this.cached;
    }

    final SignedSet hasOnlyPlainEdges() {
        // Returns the rule's positive and negative sets as a SignedSet when the rule is signed,
        // else SignedSet.EMPTY2; getFx passes this as the constraint.
        SignedRule rule = this.types.getRule();
        if (rule.isSigned()) {
            return SignedSet.ofSets(rule.getPositive(), rule.getNegative());
        }
        return SignedSet.EMPTY2;
    }

    @Override
    public int hashCode() {
        // Only from, to and types feed the hash and equality; the sub-paths and filter do not, so
        // transfers differing only in those are equal. A null part is skipped in the hash.
        int result = this.from != null ? this.from.hashCode() : 0;
        if (this.to != null) {
            result = (31 * result) + this.to.hashCode();
        }
        if (this.types != null) {
            return (31 * result) + this.types.hashCode();
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaintTransfer)) {
            return false;
        }
        TaintTransfer that = (TaintTransfer) CompareUtils.cast(o);
        if (!CompareUtils.equal(this.from, that.from) || !CompareUtils.equal(this.to, that.to) || !CompareUtils.equal((Object) this.types, (Object) that.types)) {
            return false;
        }
        return true;
    }
}
