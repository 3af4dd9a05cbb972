/*
 * Trace node that stores its TaintEventType for kind() and passes every other argument unchanged
 * to ValueNode; describe reports only the target text.
 */
package cn.com.solbevel;

/**
 * Trace step inside a function that moves a value: an assignment, an alias or a reference, as
 * its kind tells.
 */
public class ValueEvent extends ValueNode {
    private final TaintEventType kind;

    public ValueEvent(TaintEventType kind, Ref nodes, FunctionDescriptor owner, AbstractSourceLocation location, AbstractSourceLocation defaultLocation,
                      Diff type, Reason<?> reason, PathNode target, TypeMeta metadata) {
        super(nodes, owner, location, defaultLocation, type, reason, target, metadata);
        // kind is final, so one event never changes between assignment, alias and reference.
        this.kind = kind;
    }

    @Override
    public TaintEventType kind() {
        return kind;
    }

    @Override
    public String describe() {
        return targetText();
    }
}
