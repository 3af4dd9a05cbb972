/*
 * Three public constructors feed one private one, so the detail is a String, a ResolvedType or
 * null, and only toString reads it.
 */
package cn.com.solbevel;

import java.util.Collection;

/**
 * A hint on a control-flow path: where the path leaves a block and how, with the condition that
 * held or the exception that was thrown there.
 */
public class FlowEdge implements SerializableMarker {
    private final SourceLocation location;
    private final EdgeType type;
    private final Object detail;

    public FlowEdge(SourceLocation location, EdgeType type) {
        // The cast to Object picks the private constructor, because a bare null would be ambiguous
        // between the String and ResolvedType overloads.
        this(location, type, (Object) null);
    }

    public FlowEdge(SourceLocation location, EdgeType type, String exceptionName) {
        this(location, type, (Object) exceptionName);
    }

    public FlowEdge(SourceLocation location, EdgeType type, ResolvedType condition) {
        this(location, type, (Object) condition);
    }

    private FlowEdge(SourceLocation location, EdgeType type, Object detail) {
        this.location = location;
        this.type = type;
        this.detail = detail;
    }

    public void collectPoints(Collection<AbstractSourceLocation> files) {
        // A null location adds nothing.
        if (this.location != null) {
            files.add(this.location);
        }
    }

    @Override
    public String toString() {
        // An edge with no detail prints as its type, " at " and its location, with no colon part.
        return this.type + " at " + this.location + (this.detail == null ? "" : ": " + this.detail);
    }
}
