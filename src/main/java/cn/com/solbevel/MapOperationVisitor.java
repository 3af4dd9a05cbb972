/*
 * Visits a block's definitions, declarations and leaf calls and routes each into the shared
 * propagation context T. A definition becomes one assignment task for every binding and use the
 * target may name. A declaration becomes a value node that is recorded with the builder. A call
 * goes to an overridable hook. Subclasses supply the concrete task and node kinds.
 */
package cn.com.solbevel;

/**
 * Runs the statements of a block through the propagation context T: an assignment defines its
 * target from the assigned value, a read records the value it sees for the solver, and a call is
 * handed to visitBlockStart.
 */
public abstract class MapOperationVisitor<T extends PropagationContext> extends DefinitionVisitor {
    protected final ConstantPropagator analyzer;
    protected final ConstPropConstraintBase<?, T> builder;
    private final T state;

    protected MapOperationVisitor(ConstantPropagator analyzer, ConstPropConstraintBase<?, T> builder, T state) {
        this.analyzer = analyzer;
        this.builder = builder;
        this.state = state;
    }

    public T getState() {
        return state;
    }

    @Override
    protected void visitDefinition(Expression target, ResolvedType value) {
        visitTransfers(target, value);
    }

    @Override
    protected void visitDeclaration(Expression expression) {
        analyzeSummary(expression);
    }

    @Override
    protected void visitLeaf(FunctionCall call) {
        visitBlockStart(call);
    }

    /**
     * Hook for the calls of the block, in the order they are visited; the base does nothing.
     */
    protected void visitBlockStart(FunctionCall callSite) {
    }

    /**
     * Every location that target may name is defined by an assignment task over value.
     */
    protected void visitTransfers(Expression target, ResolvedType value) {
        // visitAll calls back once per binding and use of target, and each callback builds a task
        // over the same value, so a target with two bindings yields two tasks.
        state.visitAll(target, (binding, use) -> createAssignment(target, value, binding, use));
    }

    /**
     * The value read at expression is kept, so the solver can give the nodes that reach it.
     */
    public void analyzeSummary(Expression expression) {
        // getOrCreate builds a node only when the context has none for expression yet, using the
        // path of the reference it supplies; the node, new or existing, is what the builder
        // records.
        builder.recordValue(expression, state.getOrCreate(expression, ref -> createNode(ref.path, expression),
                ConstantPropagator.DEFAULT_ASSIGNER));
    }

    protected abstract MethodInvocationAction createAssignment(Expression target, ResolvedType value,
                                                               TypedBinding binding, UseContext context);

    protected abstract SimpleTransfer createNode(ElementPath path, Expression expression);
}
