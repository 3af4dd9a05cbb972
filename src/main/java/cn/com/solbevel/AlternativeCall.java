/*
 * A call-resolution target whose method comes from resolving the alternative node on each
 * getMethod call. Its edge runs from the function enclosing the call site to that method. The kind
 * is the call type's enum name and the priority is the confidence given at construction; it is
 * never an entry.
 */
package cn.com.solbevel;

/**
 * A target that a call reaches through a node standing for another call, such as the stored
 * procedure a statement runs or the state an injection builds: the target is the function that
 * node resolves to, and the node is the scope attached to the call.
 */
public class AlternativeCall implements ResolutionTarget {
    private final FunctionCall callSite;
    private final ValueHolderNode alternative;
    private final IssueType confidence;
    private final CallType type;

    public AlternativeCall(FunctionCall callSite, ValueHolderNode alternative, IssueType confidence, CallType type) {
        this.callSite = callSite;
        this.alternative = alternative;
        this.confidence = confidence;
        this.type = type;
    }

    @Override
    public FunctionCall getContext() {
        return this.callSite;
    }

    @Override
    public FunctionDescriptor getMethod() {
        return this.alternative.resolveFunction();
    }

    @Override
    public String getKind() {
        return this.type.name();
    }

    @Override
    public Edge getLink() {
        return new CallEdge(this.callSite.getRoot().resolveFunMeta(), getMethod());
    }

    @Override
    public ValueHolderNode getScope() {
        return this.alternative;
    }

    @Override
    public int getStartIndex() {
        // Constant for every instance: start 1, end 0.
        return 1;
    }

    @Override
    public int getEndIndex() {
        return 0;
    }

    @Override
    public boolean isEntry() {
        return false;
    }

    @Override
    public IssueType getPriority() {
        return this.confidence;
    }
}
