/*
 * Extends TaintEvent with the details of a call, set once by the protected constructor for
 * subclasses. Several getters return fields whose names differ from the getter: getReceiver gives
 * the callee, getLocation the target, getCallee the label, getConfidence and getFlags the two
 * captions. equals, hashCode and compareNode build on the superclass result and add the input and
 * output receivers.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

/**
 * A trace step at a call: the function called, the call-graph target, the argument or receiver
 * that enters it (input) and the one that leaves it (output), with the captions of both.
 */
public abstract class CallEvent extends TaintEvent {
    private final FunctionDescriptor callee;
    private final ResolutionTarget target;
    private final String label;
    private final ReceiverRef input;
    private final ReceiverRef output;
    private final String prefix;
    private final String suffix;

    protected CallEvent(Ref node, FunctionDescriptor callee, ResolutionTarget target, String label,
                        FunctionDescriptor caller, Reason<?> reason, ReceiverRef input, ReceiverRef output,
                        AbstractSourceLocation pattern, AbstractSourceLocation location, Diff meta, TypeMeta type, String prefix, String suffix) {
        super(node, caller, location, pattern, meta, reason, type);
        this.callee = callee;
        this.target = target;
        this.label = label;
        this.input = input;
        this.output = output;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /** The called function. */
    public FunctionDescriptor getReceiver() {
        return callee;
    }

    /** The call-graph target of the call. */
    public ResolutionTarget getLocation() {
        return target;
    }

    /** The call's display name. */
    public String getCallee() {
        return label;
    }

    public FunctionDescriptor getCaller() {
        return getOrigin();
    }

    public Reason<?> getArguments() {
        return reason;
    }

    public ReceiverRef getInput() {
        return input;
    }

    public ReceiverRef getOutput() {
        return output;
    }

    public AbstractSourceLocation getDepth() {
        return endPoint;
    }

    public AbstractSourceLocation getTrace() {
        return startPoint;
    }

    public Diff getCategory() {
        return details;
    }

    public TypeMeta getNodeLabel() {
        return type;
    }

    /** The caption of the input. */
    public String getConfidence() {
        return prefix;
    }

    /** The caption of the output. */
    public String getFlags() {
        return suffix;
    }

    @Override
    public String describe() {
        // Joins the captions and label with single spaces and skips a null caption, so prefix "p",
        // label "f" and a null suffix give "p f".
        StringBuilder sb = new StringBuilder();
        if (prefix != null) {
            sb.append(prefix).append(' ');
        }
        sb.append(label);
        if (suffix != null) {
            sb.append(' ').append(suffix);
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // The superclass hash is mixed with input and then output by factors of 31, with null
        // counting as 0; callee is not hashed, which stays consistent because equal objects still
        // agree on every field that is hashed.
        return (super.hashCode() * 31 + (input == null ? 0 : input.hashCode())) * 31
                + (output == null ? 0 : output.hashCode());
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        // Reached only once super.equals accepts o; label, target and captions play no part in
        // equality.
        CallEvent other = (CallEvent) o;
        return CompareUtils.equal(callee, other.callee) && CompareUtils.equal(input, other.input)
                && CompareUtils.equal(output, other.output);
    }

    @Override
    public int compareNode(TaintEvent other) {
        int r = super.compareNode(other);
        // Against a non-CallEvent, or when the superclass already orders the two, that result
        // stands; otherwise input and then output decide, each passing 1 as the third argument of
        // CompareUtils.compare.
        if (r != 0 || !(other instanceof CallEvent)) return r;
        CallEvent o = (CallEvent) other;
        if ((r = CompareUtils.compare(input, o.input, 1)) != 0) return r;
        return CompareUtils.compare(output, o.output, 1);
    }
}
