/*
 * A trace step for reading a caught value. It is reported as a JUMP event and described as "catch"
 * followed by the target text. ValueNode holds all of its state.
 */
package cn.com.solbevel;

/**
 * Trace step: a thrown value is caught, that is its "~throws" local is read.
 */
public class CatchEvent extends ValueNode {

    public CatchEvent(Ref nodes, FunctionDescriptor owner, AbstractSourceLocation location, AbstractSourceLocation defaultLocation, Diff type,
                      Reason<?> reason, PathNode target, TypeMeta metadata) {
        super(nodes, owner, location, defaultLocation, type, reason, target, metadata);
    }

    @Override
    public TaintEventType kind() {
        return TaintEventType.JUMP;
    }

    @Override
    public String describe() {
        return "catch " + targetText();
    }
}
