/*
 * A method call node for null-pointer transfer that passes two true flags to its base, wraps each
 * chain node in a passthrough source tied to this node, and builds its edge as a substituted edge
 * carrying the constant owner value along with the call's spec, endpoints, left result and edge
 * path.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public class NullPtrTransferAnalysis extends MethodCallNode {
  protected final ConstValue owner3;
  final FunctionTaintAnalyzer context2;

  public NullPtrTransferAnalysis(
      FunctionTaintAnalyzer cb,
      ReceiverRef pl,
      ReceiverRef pl1,
      ConstValue owner3,
      FunctionCall kq,
      @NotNull ResolutionTarget n,
      WeightedEdge et,
      ValueSummary s,
      TypedBinding gr,
      UseContext k) {
    super(cb, pl, pl1, kq, n, et, s, true, true, gr, k);
    context2 = cb;

    this.owner3 = owner3;
  }

  @Override
  protected PathChainNode wrapNode(PathChainNode xr) throws ConflictException {
    return new PassthroughSource(context2.filter, xr, this);
  }

  @Override
  protected ListElement hasOnlyPlainEdges() {
    return context2.tracker.createSubstitutedEdge(
        callSpec,
        context2.method,
        call,
        getCompanion(),
        from,
        to,
        this.getLeftResult(),
        edge.getPath(),
        owner3);
  }
}
