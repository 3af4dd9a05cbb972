/*
 * Passes every constructor argument unchanged to AliasTx and adds no state or behaviour of its
 * own.
 */
package cn.com.solbevel;

/**
 * An alias that a rule makes, with the rule's reason and confidence.
 */
public class ScopedAliasTx extends AliasTx {
    /**
     * A fixed value keeps the serialized form's identifier stable when the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    ScopedAliasTx(NodeFactory tracker, FunctionDescriptor function, AbstractSourceLocation origin, PathNode target, PathNode destination,
                  Reason<? extends Rule> reason, IssueType weight) {
        super(tracker, function, origin, target, destination, reason, weight);
    }
}
