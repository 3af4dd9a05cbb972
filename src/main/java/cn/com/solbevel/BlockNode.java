/*
 * Syntax node for a return statement that supports deep copies: cloneNode builds the copy and
 * copies fields under the new parent, and cloneChildren copies every child node. accept dispatches
 * to the visitor's BlockNode overload.
 */
package cn.com.solbevel;

/**
 * A return statement of the Java-style tree; its child, if any, is the returned value.
 */
public class BlockNode extends AbstractLabeledNode {

    public BlockNode() {
    }

    public BlockNode(LocationInfo scope) {
        super(scope);
    }

    protected BlockNode(BlockNode other) {
        super(other);
    }

    @Override
    protected SyntaxNode cloneNode(SyntaxNode newParent) {
        BlockNode copy = new BlockNode(this);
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
