/*
 * Builds cleanse rules: for each visited binding and use context it creates a member cleanse rule
 * for the procedure and logs it through a lazily built message.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

class CleanseCheckFactory extends AbstractCheckFactory {
  final FunctionTaintAnalyzer context;

  public CleanseCheckFactory(
      FunctionTaintAnalyzer cb,
      Expression kp,
      @Nullable ElementPath pf,
      Reason eu,
      FunctionDescriptor oa) {
    // The expression serves as both resolved type and procedure, and the path as both start and
    // end path.
    super(kp, kp, pf, pf, eu, oa);

    context = cb;
  }

  @Override
  public PropagationTask build(TypedBinding gr, UseContext k) {
    MemberCleanseRule cz =
        new MemberCleanseRule(context, gr, procedure, k, stateInfo, options);
    context.env.log(
        () ->
            "Cleanse "
                + gr
                + " @ "
                + FunctionTaintAnalyzer.targetName(procedure)
                + AbstractRule.formatShortId(stateInfo.getRule()));
    return cz;
  }
}
