/*
 * A call event of kind OUT_CALL; the constructor forwards its arguments to CallEvent.
 */
package cn.com.solbevel;

/**
 * Trace step: a value comes out of a call, as its result or through an argument.
 */
public class OutCallNode extends CallEvent {

    public OutCallNode(Ref node, FunctionDescriptor callee, ResolutionTarget target, String label,
                       FunctionDescriptor caller, Reason<?> reason, ReceiverRef output, AbstractSourceLocation pattern,
                       AbstractSourceLocation location, Diff meta, TypeMeta type, String caption) {
        // Two CallEvent parameters are always passed as null here: the seventh, between reason and
        // output, and the thirteenth, after type.
        super(node, callee, target, label, caller, reason, null, output, pattern, location, meta, type, null, caption);
    }

    @Override
    public TaintEventType kind() {
        return TaintEventType.OUT_CALL;
    }
}
