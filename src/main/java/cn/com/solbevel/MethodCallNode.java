/*
 * Carries taint across one call. collect supplies the values that the flow summary holds, and
 * transform wraps each of them in a PassthroughSource that points back to this node. getFx builds
 * the call's path step once and caches it. That step brings together the callee spec, the calling
 * method, the call, the rule reason, both receivers, the entry location, the edge's path and
 * directEdge.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * A passthrough of one call: taint at the from receiver of the call reaches its to receiver along
 * the edge of a callee's rule. Its nodes are the values that flow holds at the from receiver, each
 * carried on as a PassthroughSource; getFx gives the step that records the call in a taint path.
 */
public class MethodCallNode extends GuardedNodeBase implements FxSource {
    final FunctionTaintAnalyzer context;
    final ReceiverRef from;
    final ReceiverRef to;
    final FunctionCall call;
    final ResolutionTarget callSpec;
    final WeightedEdge edge;
    private final ValueSummary flow;
    /**
     * Set when the value is bound at the source node itself; such a step can be read backwards.
     */
    final boolean directEdge;
    /**
     * Set when the to receiver's type is a class: the sink path is then kept whole (see
     * FunctionTaintAnalyzer.normalizeAccess).
     */
    final boolean preservePath;
    /**
     * Built on first use by getFx.
     */
    private transient ListElement fx;

    public MethodCallNode(FunctionTaintAnalyzer context, ReceiverRef from, ReceiverRef to, FunctionCall call,
                          ResolutionTarget callSpec, WeightedEdge edge, ValueSummary flow, boolean directEdge,
                          boolean preservePath, TypedBinding binding, UseContext use) {
        // The binding and the use go only to the parent class; this node keeps the other
        // arguments.
        super(context, binding, use);
        this.context = context;
        this.from = from;
        this.to = to;
        this.call = call;
        this.callSpec = callSpec;
        this.edge = edge;
        this.flow = flow;
        this.directEdge = directEdge;
        this.preservePath = preservePath;
    }

    @Override
    protected List<PathChainNode> collect(NodeRef node) {
        return flow.getValues();
    }

    @Override
    protected PathChainNode transform(PathChainNode node) throws ConflictException {
        return wrapNode(node);
    }

    protected PathChainNode wrapNode(PathChainNode node) throws ConflictException {
        // Each wrapped node gets the analyzer's filter and a reference back to this node.
        return new PassthroughSource(context.filter, node, this);
    }

    @Override
    protected SourceLocation getRefType() {
        return call.getLocation();
    }

    /**
     * The reason of the step: the rule that the edge stands for; none for a project function's summary.
     */
    protected Reason getCompanion() {
        return edge.getTarget() == null ? null : RuleReason.of(edge.getTarget());
    }

    /**
     * Where the taint enters the call: the argument at the from receiver, else the call itself.
     */
    protected AbstractSourceLocation getLeftResult() {
        return ConstantPropagator.typeOf(call, from);
    }

    @Override
    public ListElement getFx() {
        // fx is transient, so after deserialization it is null again and the step is rebuilt on
        // the next call.
        if (fx == null) {
            fx = hasOnlyPlainEdges();
        }
        return fx;
    }

    /**
     * Builds the step that getFx keeps.
     */
    protected ListElement hasOnlyPlainEdges() {
        return context.tracker.createBidirectionalEdge(callSpec, context.method, call, getCompanion(), from, to,
                getLeftResult(), edge.getPath(), directEdge);
    }

    @Override
    public String toString() {
        // A call named put from receiver a to b prints "Passthrough put(a -> b)", using each
        // receiver's toString.
        return "Passthrough " + call.getReferencedName() + "(" + from + " -> " + to + ")";
    }
}
