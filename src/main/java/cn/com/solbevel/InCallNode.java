package cn.com.solbevel;

/**
 * Trace step: a value is passed into a call.
 */
public class InCallNode extends CallEvent {

    /**
     * A semantic rule's step: the semantic checks hand in the matched function first and the function that calls it
     * fifth, as the other constructor takes them.
     */
    public InCallNode(Ref node, FunctionDescriptor callee, ResolutionTarget target, String label,
                      FunctionDescriptor caller, RuleDescriptor rule, ReceiverRef input, int line, int column,
                      Diff meta, TypeMeta type, String caption) {
        // A null rule gives a null reason. The location takes line and column with -1 in the two
        // other slots, and the file comes from the node's container, or null when node is null.
        super(node, callee, target, label, caller, rule == null ? null : RuleReason.of(rule), input, null, null,
                new SourceLocation(line, column, -1, -1, node == null ? null : node.getContainer().getFile()),
                meta, type, caption, null);
    }

    /**
     * Takes the reason, pattern and location as given, where the other constructor builds them and
     * passes a null pattern.
     */
    public InCallNode(Ref node, FunctionDescriptor callee, ResolutionTarget target, String label,
                      FunctionDescriptor caller, Reason<?> reason, ReceiverRef input, AbstractSourceLocation pattern,
                      AbstractSourceLocation location, Diff meta, TypeMeta type, String caption) {
        super(node, callee, target, label, caller, reason, input, null, pattern, location, meta, type, caption, null);
    }

    @Override
    public TaintEventType kind() {
        return TaintEventType.IN_CALL;
    }
}
