/*
 * A taint trace event of kind OPERATION that adds an outputs reference to the inputs held by
 * ValueNode; its description is the target text.
 */
package cn.com.solbevel;

/**
 * Trace step: operands are combined into a result, as in a string concatenation.
 */
public class OperationEvent extends ValueNode {
    private final Ref outputs;

    public OperationEvent(Ref inputs, Ref outputs, PathNode operator, TypeMeta metadata, FunctionDescriptor owner,
                          AbstractSourceLocation location, AbstractSourceLocation defaultLocation, Diff type, Reason<?> reason) {
        super(inputs, owner, location, defaultLocation, type, reason, operator, metadata);
        this.outputs = outputs;
    }

    @Override
    public TaintEventType kind() {
        return TaintEventType.OPERATION;
    }

    @Override
    public String describe() {
        return targetText();
    }

    @Override
    public boolean equals(Object o) {
        // Outputs take part in equality along with the inherited fields, and hashCode folds them
        // in the same way.
        return super.equals(o) && cn.com.solbevel.util.CompareUtils.equal(outputs, ((OperationEvent) o).outputs);
    }

    @Override
    public int hashCode() {
        // Multiplies by 31, then adds the outputs hash, or 0 when outputs is null, so equal events
        // give equal codes.
        return super.hashCode() * 31 + (outputs == null ? 0 : outputs.hashCode());
    }
}
