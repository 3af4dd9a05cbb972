/*
 * Stores the inputs a check needs and, on accept, asks the propagation context to visit each
 * binding at the end path of the stored expression, turning each visit into a task through the
 * subclass's build method.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

import cn.com.solbevel.util.CompareUtils;

abstract class AbstractCheckFactory {
  protected ResolvedType expr;
  protected Expression procedure;
  protected ElementPath location;
  protected ElementPath endLocation;
  protected Reason<CheckRule> stateInfo;
  @Nullable protected FunctionDescriptor options;

  public AbstractCheckFactory(
      ResolvedType expr,
      Expression c,
      ElementPath b1,
      ElementPath b2,
      Reason<CheckRule> stateInfo,
      @Nullable FunctionDescriptor options) {
    this.expr = expr;
    this.procedure = c;
    this.location = b1;
    this.endLocation = b2;
    this.stateInfo = stateInfo;
    this.options = options;
  }

  public void accept(PropagationContext i) {
    i.visitAllAt(procedure, endLocation, this::build);
  }

  protected abstract PropagationTask build(TypedBinding binding, UseContext useContext);

  /**
   * Climbs parent links while the parent is an Expression, and returns the procedure itself when
   * its parent is not one.
   */
  final Expression getRootProcedure() {
    Expression c;
    for (c = procedure;
        c.getParent() instanceof Expression;
        c = (Expression) CompareUtils.cast(c.getParent())) {}
    return c;
  }
}
