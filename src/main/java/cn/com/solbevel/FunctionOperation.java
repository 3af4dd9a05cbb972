/*
 * Stores one alias made by a call and turns it into a graph element on demand. createExpression
 * hands the call, the target, both receivers, the type at from and the path to the factory's
 * createBidirectionalEdge, with null and false in the remaining slots. equals and hashCode use
 * call, from, to and path but not target, so two operations that differ only by target are equal.
 */
package cn.com.solbevel;

import java.util.Objects;

/**
 * An alias made by a call: the callee's summary passes the value at one receiver through to
 * another, along the elements of path.
 */
class FunctionOperation extends AliasOperation {
    private final FunctionCall call;
    private final ResolutionTarget target;
    private final ReceiverRef from;
    private final ReceiverRef to;
    private final ElementList path;

    FunctionOperation(FunctionCall call, ResolutionTarget target, ReceiverRef from, ReceiverRef to, ElementList path) {
        this.call = call;
        this.target = target;
        this.from = from;
        this.to = to;
        this.path = path;
    }

    @Override
    ListElement createExpression(NodeFactory factory, FunctionDescriptor function) {
        return factory.createBidirectionalEdge(target, function, call, null, from, to,
                ConstantPropagator.typeOf(call, from), path, false);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FunctionOperation)) {
            return false;
        }
        FunctionOperation that = (FunctionOperation) o;
        return call.equals(that.call) && from.equals(that.from) && to.equals(that.to)
                && Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (31 * call.hashCode() + from.hashCode()) + to.hashCode()) + Objects.hashCode(path);
    }

    @Override
    public String toString() {
        return "Call " + from + " -> " + to + " @ " + call.getLocation().getShortLocation();
    }
}
