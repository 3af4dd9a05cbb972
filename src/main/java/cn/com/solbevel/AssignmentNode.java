/*
 * Builds a path-chain node for a value passing through one method-invocation assignment, keyed by
 * that assignment so the chain can tell when it meets the same assignment twice.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

/**
 * Node for a value flowing through an assignment. Equality and hash depend only on the
 * assignment, not on the parent or the paths.
 */
abstract class AssignmentNode extends PathChainNode {
    final MethodInvocationAction assignment;

    protected AssignmentNode(TaintFunctionAnalyzer owner, PathChainNode parent, MethodInvocationAction assignment)
            throws ConflictException {
        super(owner, parent);
        this.assignment = assignment;
        // Runs after assignment is set, because the cycle check compares nodes with equals.
        checkAcyclic();
    }

    @Override
    public String toString() {
        return "Assignment @ " + assignment.getKey().getLocation().getShortLocation();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return CompareUtils.equal(assignment, ((AssignmentNode) o).assignment);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal assignments give equal hashes, and two subclasses with the same
        // assignment share a hash while staying unequal.
        return assignment.hashCode();
    }
}
