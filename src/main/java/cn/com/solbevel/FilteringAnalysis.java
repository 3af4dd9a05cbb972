/*
 * Selects the precise mode of ExpressionValueAnalyzer by returning true from isPrecise; every
 * other behaviour comes from the base class.
 */
package cn.com.solbevel;

/**
 * The precise value analyzer of a function: values found inside a cycle are computed again until a
 * round brings no change, where the default analyzer keeps the first answer.
 */
public class FilteringAnalysis extends ExpressionValueAnalyzer {

  public FilteringAnalysis(SummaryStore summaries, FunDecl method, ConstantValueAnalysis constants) {
    super(summaries, method, constants);
  }

  @Override
  protected boolean isPrecise() {
    return true;
  }
}
