/*
 * Resolves argument values in a reduced way: each argument resolves to one unknown node. Asking it
 * for an analyzer throws IllegalStateException.
 */
package cn.com.solbevel;

import java.util.Arrays;
import java.util.List;

/**
 * A specialized ExpressionValueAnalyzer which is used to resolve simple argument values.
 */
class SingleValueContext extends ExpressionValueAnalyzer {
  SingleValueContext(SummaryStore assertions, FunDecl localContext, ConstantValueAnalysis trackRefs) {
    super(assertions, localContext, trackRefs);
  }

  @Override
  protected List<PathChainNode> sourcesOfArgument(Expression arg) {
    // The list from Arrays.asList is fixed-size, so callers cannot add to it.
    return Arrays.asList(new PathChainNode[] {unknown});
  }

  @Override
  protected ExpressionValueAnalyzer getAnalyzer() {
    throw new IllegalStateException();
  }
}
