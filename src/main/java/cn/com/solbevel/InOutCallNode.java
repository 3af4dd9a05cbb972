/*
 * Records one call step of a taint trace. The constructor hands every field unchanged to
 * CallEvent, and kind() tags the step as IN_OUT_CALL so code reading a trace can tell it apart
 * from the other CallEvent kinds.
 */
package cn.com.solbevel;

/**
 * Trace step: a value passes through a call, entering by one argument or receiver and leaving by
 * another or the result. Its nested steps are the ones inside the callee.
 */
public class InOutCallNode extends CallEvent {

    public InOutCallNode(Ref node, FunctionDescriptor callee, ResolutionTarget target, String label,
                         FunctionDescriptor caller, Reason<?> reason, ReceiverRef input, ReceiverRef output,
                         AbstractSourceLocation pattern, AbstractSourceLocation location, Diff meta, TypeMeta type, String prefix, String suffix) {
        super(node, callee, target, label, caller, reason, input, output, pattern, location, meta, type, prefix, suffix);
    }

    @Override
    public TaintEventType kind() {
        return TaintEventType.IN_OUT_CALL;
    }
}
