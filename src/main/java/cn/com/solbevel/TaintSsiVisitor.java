/*
 * Extends the map-operation visitor for TaintSsiBuilder. At each call-site start, it passes the
 * call and the current state to the analyzer. After the base handling of an assignment's transfers
 * or of an expression summary, it applies the builder's pending check factories for that
 * expression. It also supplies MethodInvocationAction and SimpleTransfer nodes.
 */
package cn.com.solbevel;

public class TaintSsiVisitor extends MapOperationVisitor<FlowBuilder> {
  final TaintSsiBuilder owner;

  /**
   * The first builder becomes owner and supplies the analyzer, while the second goes to the base
   * class; TaintSsiBuilder passes itself for both.
   */
  public TaintSsiVisitor(
      final TaintSsiBuilder builder,
      TaintSsiBuilder ssiBuilder,
      FlowBuilder flow) {
    super(builder.analyzer, ssiBuilder, flow);
    this.owner = builder;
  }

  @Override
  protected void visitBlockStart(FunctionCall callSite) {
    // The analyzer sees the state only after the base visitor has handled the call start.
    super.visitBlockStart(callSite);
    owner.analyzer.processCallNode(
        callSite, getState());
  }

  @Override
  protected void visitTransfers(
      Expression target, ResolvedType value) {
    // Checks run after the base transfers, so they act on the state that already includes the
    // assignment.
    super.visitTransfers(target, value);
    visitChildren(target);
  }

  @Override
  protected MethodInvocationAction createAssignment(
      Expression target, ResolvedType value,
      TypedBinding binding, UseContext context) {
    return new MethodInvocationAction(owner.analyzer, target, value, binding, context);
  }

  @Override
  public void analyzeSummary(Expression expression) {
    super.analyzeSummary(expression);
    visitChildren(expression);
  }

  @Override
  protected SimpleTransfer createNode(
      ElementPath path, Expression expression) {
    return new SimpleTransfer(
        owner.analyzer, path);
  }

  // Applies the checks registered for this expression to the current state.
  private void visitChildren(Expression expression) {
    if (owner.pendingConstraints.keys().contains(expression)) {
      for (AbstractCheckFactory check : owner.pendingConstraints.get(expression)) {
        check.accept(getState());
      }
    }
  }

}
