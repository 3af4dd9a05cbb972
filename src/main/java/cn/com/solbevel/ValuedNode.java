/*
 * Holds an operator kind on top of an annotated tree node. Copying goes through the copy
 * constructor so that the kind is carried over, and visitors dispatch to their ValuedNode
 * overload.
 */
package cn.com.solbevel;

/**
 * An operation of the Java-style tree on its one or two operand children.
 */
public class ValuedNode extends AnnotatedNode {
    private Operator kind;

    public ValuedNode() {
    }

    public ValuedNode(LocationInfo scope) {
        super(scope);
    }

    protected ValuedNode(ValuedNode other) {
        super(other);
        this.kind = other.kind;
    }

    public Operator getKind() {
        return kind;
    }

    @Override
    protected SyntaxNode cloneNode(SyntaxNode newParent) {
        ValuedNode copy = new ValuedNode(this);
        // Fields common to all nodes are copied after construction; children are cloned separately
        // by cloneChildren.
        copyFieldsTo(newParent, copy);
        return copy;
    }

    @Override
    protected void cloneChildren(SyntaxNode newParent) {
        cloneAllChildren(newParent);
    }

    @Override
    public <P, R> R accept(SyntaxNodeVisitor<P, R> visitor, P arg) {
        return visitor.visit(this, arg);
    }
}
