/*
 * Turns one Assignment into an alias operation that the NodeFactory expands into a directed node.
 * Equality and hash follow the wrapped assignment, so two operations for the same assignment
 * collapse into one in a set.
 */
package cn.com.solbevel;

/**
 * An alias made by an assignment: the target and the assigned value name the same location.
 */
class SourceOperation extends AliasOperation {
    private final Assignment assignment;

    SourceOperation(Assignment assignment) {
        this.assignment = assignment;
    }

    @Override
    ListElement createExpression(NodeFactory factory, FunctionDescriptor function) {
        ResolvedType value = assignment.getValue();
        // The pair holds the target's pair first; the second element is null when the assigned
        // value is not an Expression.
        return factory.createDirectedNode(function, assignment, NullSafePair.of(assignment.getTarget().toPair(),
                value instanceof Expression ? ((Expression) value).toPair() : null));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SourceOperation && assignment.equals(((SourceOperation) o).assignment);
    }

    @Override
    public int hashCode() {
        return assignment.hashCode();
    }

    @Override
    public String toString() {
        return "Assign @ " + assignment.getLocation().getShortLocation();
    }
}
