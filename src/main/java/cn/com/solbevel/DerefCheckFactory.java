/*
 * Creates, for each visited binding and use context, a taint transfer that carries every value the
 * factory stores, together with the analyzer given at construction.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

class DerefCheckFactory extends AbstractCheckFactory {
  final FunctionTaintAnalyzer context;

  public DerefCheckFactory(
      FunctionTaintAnalyzer cb,
      ResolvedType kn,
      Expression kp,
      ElementPath pf,
      @Nullable ElementPath pf1,
      Reason eu,
      FunctionDescriptor oa) {
    super(kn, kp, pf, pf1, eu, oa);
    context = cb;
  }

  @Override
  public PropagationTask build(TypedBinding gr, UseContext k) {
    return new TaintTransfer(context, expr, location, procedure, endLocation, stateInfo, gr, k, options);
  }
}
