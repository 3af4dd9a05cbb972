/*
 * Implements BaseState for an operand that sits directly on the call, found by the receiver kind
 * of the base.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

/**
 * A map operand that an expression of the call holds: an argument, the receiver or the result.
 * Its value is what the alias analysis finds for that expression along the receiver's path.
 */
final class ExpressionFactory extends BaseState {

    ExpressionFactory(ReceiverRef base, ElementPath path) {
        super(base, path);
    }

    @Override
    public Expression getExpression(FunctionCall call) throws ReceiverException {
        return ReceiverKind.findProperty(call, base.kind);
    }

    @Override
    protected @Nullable AccessPathRef buildValue(FunctionCall call, AliasAnalyzer scope, ElementPath accessPath) {
        try {
            // Queries the aliases of that expression along the base's path followed by the
            // requested access path. When the operand cannot be found, the result is null instead
            // of an exception.
            return scope.queryAlias(getExpression(call), base.path.append(accessPath));
        } catch (ReceiverException ex) {
            return null;
        }
    }
}
