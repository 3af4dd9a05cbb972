/*
 * Defines a function's per-call taint summary through five compute methods. The no-argument
 * getters call those methods with a null call. The remaining methods give defaults that a subclass
 * may override: no issue roots, not partial, not truncated, no status, and toString as the
 * summary.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * What taint does across a call of one function: the sources it yields, the sinks its arguments
 * reach, the passthroughs from one receiver to another, and the taints it adds. Computed for a
 * given call, or for no call (null) where the summary stands alone.
 */
public abstract class FlowResult {

    /** The sinks that the call's receivers reach (the implementers' naming: sinks here, sources below). */
    public abstract List<Pair<ReceiverRef, TaintNode>> computeSources(FunctionCall call);

    /** The sources that the call yields. */
    public abstract List<Pair<ReceiverRef, TaintNode>> computeSinks(FunctionCall call);

    public abstract List<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> computePassthroughs(FunctionCall call);

    public abstract List<Pair<ReceiverRef, WeightedEdge>> computeTaints(FunctionCall call);

    /**
     * Takes a function rather than a call, and has no null-call getter.
     */
    public abstract List<LocatedNode> computeEntryPoints(FunDecl fun);

    public List<Pair<ReceiverRef, TaintNode>> getSources() {
        // getSources goes through computeSinks and getSinks through computeSources, so each getter
        // returns what its own name says.
        return computeSinks(null);
    }

    public List<Pair<ReceiverRef, TaintNode>> getSinks() {
        return computeSources(null);
    }

    public List<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> getPassthroughs() {
        return computePassthroughs(null);
    }

    public Collection<TaintIssue> getIssueRoots() {
        return Collections.emptyList();
    }

    /**
     * True where a summary was built from the function's own code, not from rules alone.
     */
    public boolean isPartial() {
        return false;
    }

    public boolean isTruncated() {
        return false;
    }

    /**
     * The map accessor whose rule cut this summary short, or null.
     */
    public FieldAccess getStatus() {
        return null;
    }

    public String getSummary() {
        // Without an override, this is the object's toString.
        return toString();
    }
}
