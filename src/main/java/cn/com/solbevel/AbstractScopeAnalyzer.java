/*
 * Stores the call block next to the analyzer, binding and use context handed to
 * AbstractSingletonTransfer. locationOf asks ConstantPropagator where a receiver kind with an
 * empty element path stands at that call.
 */
package cn.com.solbevel;

/**
 * A transfer that starts a fresh root at the call block; locationOf gives where a receiver of
 * the call stands in the code.
 */
abstract class AbstractScopeAnalyzer extends AbstractSingletonTransfer {
    final FunctionCall block;

    protected AbstractScopeAnalyzer(FunctionTaintAnalyzer analyzer, FunctionCall block, TypedBinding ref, UseContext agent) {
        super(analyzer, ref, agent);
        this.block = block;
    }

    public FunctionCall getBlock() {
        return block;
    }

    protected AbstractSourceLocation locationOf(ReceiverKind kind) {
        return ConstantPropagator.typeOf(block, new ReceiverRef(kind, ElementPath.EMPTY));
    }
}
