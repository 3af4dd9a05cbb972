/*
 * Represents data flowing from the operands of an operation to its result. The constructor takes
 * the children of the source node as inputs and those of the resolved result as outputs. getKind
 * packages both, together with the operator path and the result's metadata, into an
 * OperationEvent. Identity rests on the base fields plus inputs and outputs.
 */
package cn.com.solbevel;

/**
 * Flow from the operands of an operation expression to its result.
 */
public class OperationNode extends PathFlow {
    /**
     * Compared in equals and hashCode, which are not cached: setInputs takes effect at once but
     * changes the hash of a node already held in a hashed collection.
     */
    private Ref<? extends ProgramNode> inputs;
    private Ref<? extends ProgramNode> outputs;
    /**
     * Carried into the event but ignored by equals and hashCode.
     */
    private PathNode operator;
    private TypeMeta metadata;

    private static final long serialVersionUID = 6484290780285263258L;

    /**
     * The location comes from source, while metadata and outputs come from the result type
     * statement.
     */
    public OperationNode(NodeFactory tracker, Reason<? extends Rule> reason, FunctionDescriptor routine, ProgramNode source, PathNode path, ResolvedType statement, SignedSet mask, boolean receiverCheck, IssueType events) {
        super(tracker, reason, routine, source.getLocation(), source.getStoredLocation(), mask, receiverCheck, events);
        this.inputs = source.getChildList();
        this.outputs = statement.getChildList();
        this.operator = path;
        this.metadata = TaintEvent.scopeOf(statement);
    }

    public boolean isPrimitive() {
        return false;
    }

    @Override
    public TaintEvent getKind() {
        TaintEvent node = new OperationEvent(getNodes(), this.outputs, operator, this.metadata, getOwner(),
                getLocation(), getDefaultLocation(), getType(), getEndpoint());
        node.setConfidenceInfo(getPayload());
        return node;
    }

    @Override
    public Ref<? extends ProgramNode> getNodes() {
        return this.inputs;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        OperationNode that = (OperationNode) obj;
        if (!this.inputs.equals(that.inputs)) return false;
        if (!this.outputs.equals(that.outputs)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.inputs.hashCode();
        result = 31 * result + this.outputs.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints the outputs, then the literal "of" with no surrounding spaces, then the inputs.
        return new StringBuilder()
                .append("Operation Expression: ")
                .append(outputs.toString()).append("of")
                .append(inputs.toString()).toString();
    }


    // Getter and Setter functions
    // ---------------------------

    public Ref<? extends ProgramNode> getInputs() {
        return inputs;
    }

    public void setInputs(Ref<? extends ProgramNode> inputs) {
        this.inputs = inputs;
    }

    public PathNode getOperator() {
        return operator;
    }

    public void setOperator(PathNode operator) {
        this.operator = operator;
    }
}
