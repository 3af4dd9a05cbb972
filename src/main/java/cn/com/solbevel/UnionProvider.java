/*
 * Combines two flow results. Every list query concatenates the first provider's answer with the
 * second's, keeping order and duplicates, and the summary joins the two with a newline. The
 * partial and truncated flags are set when either side's flag is set. Status comes from the first
 * side if it is truncated, and from the second otherwise.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

final class UnionProvider extends FlowResult {

    /**
     * Both providers answer every query, and the first one's entries always come first in merged
     * lists.
     */
    private final FlowResult first;
    private final FlowResult second;

    public UnionProvider(FlowResult first, FlowResult second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public List<Pair<ReceiverRef, TaintNode>> computeSources(FunctionCall expression) {
        // A new list is built on each call, so changes to it do not reach the lists the providers
        // returned.
        List<Pair<ReceiverRef, TaintNode>> sources = new ArrayList<>();
        sources.addAll(first.computeSources(expression));
        sources.addAll(second.computeSources(expression));
        return sources;
    }

    @Override
    public List<Pair<ReceiverRef, TaintNode>> computeSinks(FunctionCall expression) {
        List<Pair<ReceiverRef, TaintNode>> sinks = new ArrayList<>();
        sinks.addAll(first.computeSinks(expression));
        sinks.addAll(second.computeSinks(expression));
        return sinks;
    }

    @Override
    public List<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> computePassthroughs(FunctionCall expression) {
        List<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> passthroughs = new ArrayList<>();
        passthroughs.addAll(first.computePassthroughs(expression));
        passthroughs.addAll(second.computePassthroughs(expression));
        return passthroughs;
    }

    @Override
    public String getSummary() {
        // Example: summaries "A" and "B" give "A", a newline, then "B"; the newline is added even
        // when one side is empty.
        return first.getSummary() + "\n"+ second.getSummary();
    }

    @Override
    public List<Pair<ReceiverRef, TaintNode>> getSinks() {
        List<Pair<ReceiverRef, TaintNode>> sinks = new ArrayList<>();
        sinks.addAll(first.getSinks());
        sinks.addAll(second.getSinks());
        return sinks;
    }

    @Override
    public List<Pair<ReceiverRef, TaintNode>> getSources() {
        List<Pair<ReceiverRef, TaintNode>> sources = new ArrayList<>();
        sources.addAll(first.getSources());
        sources.addAll(second.getSources());
        return sources;
    }

    @Override
    public List<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> getPassthroughs() {
        List<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> passthroughs = new ArrayList<>();
        passthroughs.addAll(first.getPassthroughs());
        passthroughs.addAll(second.getPassthroughs());
        return passthroughs;
    }

    @Override
    public Collection<TaintIssue> getIssueRoots() {
        Collection<TaintIssue> issueRoots = new ArrayList<>();
        issueRoots.addAll(first.getIssueRoots());
        issueRoots.addAll(second.getIssueRoots());
        return issueRoots;
    }

    @Override
    public List<LocatedNode> computeEntryPoints(FunDecl ctx) {
        List<LocatedNode> entryPoints = new ArrayList<>();
        entryPoints.addAll(first.computeEntryPoints(ctx));
        entryPoints.addAll(second.computeEntryPoints(ctx));
        return entryPoints;
    }

    @Override
    public List<Pair<ReceiverRef, WeightedEdge>> computeTaints(FunctionCall krReceiver) {
        List<Pair<ReceiverRef, WeightedEdge>> taints = new ArrayList<>();
        taints.addAll(first.computeTaints(krReceiver));
        taints.addAll(second.computeTaints(krReceiver));
        return taints;
    }

    @Override
    public FieldAccess getStatus() {
        // Example: if only the second side is truncated, its status is returned; if both are
        // truncated, the first side's status wins; if neither is truncated, the second side's
        // status is still returned.
        if (first.isTruncated()) {
            return first.getStatus();
        } else {
            return second.getStatus();
        }
    }

    @Override
    public boolean isPartial() {
        // The union is partial as soon as one side is partial, and not partial only when neither
        // side is.
        return first.isPartial() || second.isPartial();
    }

    @Override
    public boolean isTruncated() {
        return first.isTruncated() || second.isTruncated();
    }
}
