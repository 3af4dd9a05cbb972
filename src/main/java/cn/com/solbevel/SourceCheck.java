/*
 * A singleton transfer that marks a source: its reference location is the source expression's
 * location, and the node it creates is a source edge holding the rule reason, the expression and
 * the optional descriptor.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

class SourceCheck extends AbstractSingletonTransfer {
  public final Reason<CheckRule> sourceState;
  public final ResolvedType sourceExpr;
  @Nullable
  public final FunctionDescriptor options;
  final FunctionTaintAnalyzer context8;

  public SourceCheck(
      FunctionTaintAnalyzer cb,
      Reason sourceState,
      TypedBinding gr,
      @Nullable UseContext k,
      ResolvedType e,
      FunctionDescriptor f) {
    super(cb, gr, k);
    context8 = cb;

    this.sourceState = sourceState;
    this.sourceExpr = e;
    this.options = f;
  }

  @Override
  public AbstractSourceLocation getRefType() {
    return sourceExpr.getLocation();
  }

  @Override
  protected RootNode createNode() {
    return new SourceEdge(context8.filter, sourceState, sourceExpr, options);
  }
}
