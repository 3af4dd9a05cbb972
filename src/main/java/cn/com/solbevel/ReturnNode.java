/*
 * Models a return statement as a flow from the statement's children, with an optional returned
 * path, into a ReturnEvent. The constructor without a reason delegates with null, and metadata
 * comes from the sink expression. equals and hashCode cover the base fields, the children and the
 * returned path. The hash is cached and cleared again by readObject.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectInputStream;

import org.jetbrains.annotations.Nullable;

/**
 * Syntax:
 * <code>
 * return retval;
 * </code>
 */
public class ReturnNode extends PathFlow {
    private Ref<Statement> sources;

    /**
     * Public and mutable, but a change after the first hashCode call is not seen by the cached
     * hash, so set it before the node goes into a hashed collection.
     */
    @Nullable
    public PathNode returnValue;
    private TypeMeta metadata;

    private static final long serialVersionUID = 5984327298645086984L;

    ReturnNode(NodeFactory tracker, FunctionDescriptor behavior, Statement source, PathNode retval, Expression sink) {
        this(tracker, behavior, source, retval, sink, null);
    }

    ReturnNode(NodeFactory tracker, FunctionDescriptor function, Statement source, PathNode retval, Expression sink, Reason<? extends Rule> reason) {
        // Uses the short base constructor, so mask, receiverCheck and issue type are whatever that
        // constructor chooses.
        super(tracker, reason, function, source.getLocation(), source.getStoredLocation());
        this.sources = ProgramNode.childrenOf(source);
        this.returnValue = retval;  // may be null
        this.metadata = TaintEvent.scopeOf(sink);
    }

    @Override
    public TaintEvent getKind() {
        ReturnEvent node = new ReturnEvent(this.sources, returnValue,
                getOwner(), getLocation(), getDefaultLocation(), getType(), getEndpoint(), metadata);
        node.setConfidenceInfo(getPayload());
        return node;
    }

    @Override
    public Ref<Statement> getNodes() {
        return this.sources;
    }

    public boolean isPrimitive() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        ReturnNode that = (ReturnNode) obj;
        if (!this.sources.equals(that.sources)) return false;
        // Handles a null returnValue on either side, so two bare returns with equal children are
        // equal.
        if (returnValue != null ? !returnValue.equals(that.returnValue) : that.returnValue != null) return false;
        return true;
    }


    /**
     * -1 marks the hash as not yet computed.
     */
    private transient int cachedHash = -1;

    @Override
    public int hashCode() {
        if (cachedHash != -1) return cachedHash;
        int result = super.hashCode();
        result = 31 * result + sources.hashCode();
        // A null return value contributes 0.
        result = 31 * result + (returnValue != null ? returnValue.hashCode() : 0);
        cachedHash = result;
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("return")
                .append(returnValue != null ? ' ' + returnValue.toString() : "")
                .append(" @ ")
                .append(getLocation().getShortLocation())
                .toString();
    }

    private void readObject(ObjectInputStream p) throws IOException, ClassNotFoundException {
        p.defaultReadObject();
        // The transient field comes back as 0 rather than -1 because initializers do not run when
        // deserializing, and resetting it keeps hashCode from returning 0.
        this.cachedHash = -1;
    }

    // Getter and Setter functions
    // ---------------------------

    public Ref<Statement> getSources() {
        return sources;
    }

    /**
     * Does not clear cachedHash.
     */
    public void setSources(Ref<Statement> sources) {
        this.sources = sources;
    }
}
