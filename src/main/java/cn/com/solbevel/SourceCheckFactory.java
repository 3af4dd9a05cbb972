/*
 * Builds a source check for each visited binding and use context, passing the procedure as the
 * source expression, and logs it through a lazily built message.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

class SourceCheckFactory extends AbstractCheckFactory {
  final FunctionTaintAnalyzer context;

  public SourceCheckFactory(
      FunctionTaintAnalyzer cb,
      Expression kp,
      @Nullable ElementPath pf,
      Reason eu,
      FunctionDescriptor oa) {
    // No resolved type or start path is passed; only the end path matters, since it picks the
    // bindings to visit.
    super(null, kp, null, pf, eu, oa);
    context = cb;
  }

  @Override
  public PropagationTask build(TypedBinding gr, UseContext k) {
    SourceCheck cj =
        new SourceCheck(context, stateInfo, gr, k, procedure, options);
    context.env.log(
        () ->
            "Source "
                + gr
                + " @ "
                + FunctionTaintAnalyzer.targetName(procedure)
                + AbstractRule.formatShortId(stateInfo.getRule()));
    return cj;
  }
}
