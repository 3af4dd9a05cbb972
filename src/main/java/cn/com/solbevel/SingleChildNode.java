/*
 * Tree node that holds one child expression. Cloning makes the node through the copy constructor
 * and copyFieldsTo, and copies the children through cloneAllChildren. Visitors are dispatched to
 * their SingleChildNode overload.
 */
package cn.com.solbevel;

/**
 * An expression of the Java-style tree that wraps one child expression.
 */
public class SingleChildNode extends AnnotatedNode {

    public SingleChildNode() {
    }

    public SingleChildNode(LocationInfo scope) {
        super(scope);
    }

    protected SingleChildNode(SingleChildNode other) {
        super(other);
    }

    @Override
    protected SyntaxNode cloneNode(SyntaxNode newParent) {
        SingleChildNode copy = new SingleChildNode(this);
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
