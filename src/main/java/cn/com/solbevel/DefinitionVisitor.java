/*
 * Finds definitions one statement at a time. The DelegatingVisitor built with this instance walks
 * the statement's nodes; afterwards, an assignment that InitialValueRules does not exempt is
 * passed to visitDefinition with its target and value. Subclasses decide what to record.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

/**
 * 访问者
 */
public abstract class DefinitionVisitor {
    /**
     * A single delegating visitor per instance is reused for every accept and every visitChild
     * call.
     */
    protected final DelegatingVisitor visitor = new DelegatingVisitor(this);

    protected abstract void visitDefinition(Expression expression, ResolvedType node);

    protected abstract void visitDeclaration(Expression expression);

    protected abstract void visitLeaf(FunctionCall call);

    /**
     * 访问
     */
    public void visitWithData(Expression expression, Object data) {
        // With assertions on this fails; otherwise it does nothing.
        assert false;
    }

    protected DefinitionVisitor() {
    }

    /**
     * 接受
     */
    public void accept(Statement statement) {
        if (statement == null) {
            // A null statement is ignored when assertions are off.
            assert false : "Bad AIX!";
            return;
        }

        // Nested nodes are visited first, so declarations inside the assigned value are reported
        // before the definition.
        statement.accept(this.visitor, null);

        if (statement instanceof Assignment) {
            Assignment assignment = (Assignment) CompareUtils.nonNull(statement);

            // Assignments with initial values get no definition, though their value was still
            // visited.
            if (this.isHandled(assignment)) {
                return;
            }

            this.visitDefinition(assignment.getTarget(), assignment.getValue());
        }
    }

    /**
     * Walks a value node with the same delegating visitor as accept, but without the assignment
     * step.
     */
    public void visitChild(ResolvedType node) {
        node.accept(this.visitor, null);
    }

    /**
     * Subclasses can override this to change which assignments get no definition.
     */
    protected boolean isHandled(Assignment assignment) {
        return InitialValueRules.hasInitialValue(assignment);
    }
}
