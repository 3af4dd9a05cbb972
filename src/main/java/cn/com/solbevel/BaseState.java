/*
 * Models the receiver-and-path state of a map operand as an immutable value that subclasses
 * refine. The base class answers the neutral case: it keeps itself across getState and
 * withContext, and gives no expression, access path or mapped value. getAccessPath funnels through
 * buildValue with this state's own path, so a subclass that builds values overrides buildValue
 * rather than getAccessPath.
 */
package cn.com.solbevel;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of a map operand: a receiver and the access path below it. A plain state stays as
 * it is across calls and contexts and builds no value of its own; SeedState anchors one at a
 * singleton or a static field.
 */
class BaseState {
    final ReceiverRef base;
    final ElementPath path;

    BaseState(ReceiverRef base, ElementPath path) {
        this.base = base;
        this.path = path;
    }

    static BaseState of(ReceiverRef receiver) {
        return new ExpressionFactory(receiver, ElementPath.EMPTY);
    }

    /** The receiver this state stands for, its own path appended. */
    public ReceiverRef getReceiver() {
        // Avoids building a new ReceiverRef when the path is empty; otherwise the base kind is
        // kept and the paths are joined, e.g. base path a with path .b gives a.b.
        return path.equals(ElementPath.EMPTY) ? base : new ReceiverRef(base.kind, base.path.append(path));
    }

    /** The receiver of the keys of the map that this state holds. */
    public ReceiverRef getKeyReceiver() {
        // Unlike getReceiver this always allocates, appending the KEYS element after both paths.
        return new ReceiverRef(base.kind, base.path.append(path).append(ElementPath.KEYS));
    }

    /** The expression of the call that holds this state; a plain state has none. */
    public @Nullable Expression getExpression(FunctionCall call) throws ReceiverException {
        return null;
    }

    public @Nullable AccessPathRef getAccessPath(FunctionCall call, AliasAnalyzer scope) {
        return buildValue(call, scope, path);
    }

    public BaseState getState(FunctionCall expr, AliasAnalyzer scope) {
        return this;
    }

    protected @Nullable AccessPathRef buildValue(FunctionCall expr, AliasAnalyzer scope, ElementPath accessPath) {
        return null;
    }

    public @Nullable ConstValue mapValue(ResolutionTarget target) {
        return null;
    }

    public @NotNull BaseState withContext(ResolutionTarget ctx) {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BaseState)) return false;
        BaseState other = (BaseState) o;
        return base.equals(other.base) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(base, path);
    }

    @Override
    public String toString() {
        return base + "" + path;
    }
}
