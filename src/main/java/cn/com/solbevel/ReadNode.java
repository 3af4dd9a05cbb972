/*
 * Records a read of a value and turns it into either a CatchEvent or a ReadEvent. The constructor
 * keeps the children of the source as the read's nodes and, when the source is an Expression, its
 * target path and metadata. getKind chooses the event from that target. Equality and hashing use
 * the base fields and the child nodes only, so the target does not affect identity.
 */
package cn.com.solbevel;

public class ReadNode extends PathFlow {

    /**
     * Decides the event kind in getKind, and setReadTarget can change that choice after
     * construction.
     */
    private PathNode readTarget;
    private Ref<? extends ProgramNode> sources;
    private TypeMeta metadata;

    private static final long serialVersionUID = -1224118043754517696L;

    ReadNode(NodeFactory pool, Reason<? extends Rule> reason, FunctionDescriptor function, ResolvedType source, SignedSet mask) {
        // receiverCheck is fixed to true and the issue type to EXACT; only the mask comes from the
        // caller.
        super(pool, reason, function, source.getLocation(), source.getStoredLocation(), mask, true, IssueType.EXACT);
        // Only an Expression yields a read target and metadata. For any other ResolvedType both stay
        // null, and getKind then always builds a plain ReadEvent.
        if (source instanceof Expression) {
            Expression statement = (Expression) source;
            this.readTarget = statement.toPair();
            this.metadata = TaintEvent.scopeOf(statement);
        } else {
            this.readTarget = null;
            this.metadata = null;
        }
        // Computed for every source type, unlike the target and metadata.
        this.sources = ProgramNode.childrenOf(source);
    }

    @Override
    public TaintEvent getKind() {
        ValueNode value;
        // a read of a local whose path ends in "~throws" is a catch event
        if (readTarget != null && readTarget.isLocal() && readTarget.getDescriptor().toPath().endsWith("~throws")) {
            value = new CatchEvent(getNodes(), getOwner(), getLocation(), getDefaultLocation(), getType(),
                    getEndpoint(), getReadTarget(), metadata);
        } else {
            // Also taken for every non-Expression source, since its target is null.
            value = new ReadEvent(getNodes(), getOwner(), getLocation(), getDefaultLocation(), getType(),
                    getEndpoint(), getReadTarget(), metadata);
        }
        value.setConfidenceInfo(getPayload());
        return value;
    }

    public PathNode getReadTarget() {
        return readTarget;
    }

    @Override
    public Ref<? extends ProgramNode> getNodes() {
        return this.sources;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        ReadNode that = (ReadNode) obj;
        // readTarget and metadata are left out, so two reads of the same children compare equal
        // even if one was later given another target.
        if (!sources.equals(that.sources)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sources.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints "Read null" when there is no target.
        return new StringBuilder().append("Read ").append(readTarget).toString();
    }

    // Getter and Setter functions
    // ---------------------------


    public void setReadTarget(PathNode readTarget) {
        this.readTarget = readTarget;
    }

    public Ref<? extends ProgramNode> getSources() {
        return sources;
    }

    public void setSources(Ref<? extends ProgramNode> sources) {
        this.sources = sources;
    }
}
