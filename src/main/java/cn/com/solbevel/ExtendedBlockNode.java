/*
 * Supplies the node type's copy and visitor support. cloneNode builds a copy through the copy
 * constructor and then copies the shared fields, cloneChildren clones every child under the new
 * parent, and accept dispatches to the visitor's overload for this type.
 */
package cn.com.solbevel;

/**
 * A statement of the Java-style tree that holds further statements.
 */
public class ExtendedBlockNode extends AbstractLabeledNode {

    public ExtendedBlockNode() {
    }

    public ExtendedBlockNode(LocationInfo scope) {
        super(scope);
    }

    protected ExtendedBlockNode(ExtendedBlockNode other) {
        super(other);
    }

    @Override
    protected SyntaxNode cloneNode(SyntaxNode newParent) {
        ExtendedBlockNode copy = new ExtendedBlockNode(this);
        copyFieldsTo(newParent, copy);
        return copy;
    }

    @Override
    protected void cloneChildren(SyntaxNode newParent) {
        // Every child is cloned, so the copy has the same number of statements as the original.
        cloneAllChildren(newParent);
    }

    @Override
    public <P, R> R accept(SyntaxNodeVisitor<P, R> visitor, P arg) {
        return visitor.visit(this, arg);
    }
}
