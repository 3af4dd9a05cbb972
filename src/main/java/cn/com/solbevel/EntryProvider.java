/*
 * Flow provider whose only output is passthroughs: when the graph's access scope is set, each call
 * argument flows to the return value under that scope's path, and every other query answers an
 * empty list.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class EntryProvider extends FlowResult {

    private final MemberMeta graph;

    private final WeightedEdge edge;

    public EntryProvider(MemberMeta graph) {
        // One NullEdge is built per provider and shared by every passthrough pair it emits.
        edge = new NullEdge(this);
        this.graph = graph;
    }

    @Override
    public List<Pair<ReceiverRef, TaintNode>> computeSources(FunctionCall expression) {
        return Collections.emptyList();
    }

    @Override
    public List<Pair<ReceiverRef, TaintNode>> computeSinks(FunctionCall expression) {
        return Collections.emptyList();
    }

    @Override
    public List<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> computePassthroughs(FunctionCall expression) {
        // A null access scope yields no passthroughs.
        AccessScope f = graph.getAccessScope();

        if (f != null) {

            List<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> result = new ArrayList<>();

            // The return receiver carries the scope's access path, while each argument side uses
            // the empty path. For a call with two arguments and the restricted scope, the result
            // holds two pairs, each ending at RETURN with a wildcard then any-index path.
            ReceiverRef ret = new ReceiverRef(ReceiverKind.RETURN, f.access);

            // each argument flows to the return value
            for (Expression e : expression.getArguments()) {
                ReceiverRef arg = new ReceiverRef(ReceiverKind.ofParameterProperty(e), ElementPath.EMPTY);

                Pair<NullSafePair<ReceiverRef>, WeightedEdge> pt = Pair.of(new NullSafePair<>(arg, ret), edge);
                result.add(pt);
            }
            return result;
        }
        return Collections.emptyList();
    }

    @Override
    public List<LocatedNode> computeEntryPoints(FunDecl ctx) {
        return Collections.emptyList();
    }

    @Override
    public List<Pair<ReceiverRef, WeightedEdge>> computeTaints(FunctionCall krReceiver) {
        return Collections.emptyList();
    }
}
