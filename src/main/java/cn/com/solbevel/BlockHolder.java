/*
 * Holds an optional CodeBlock followed by annotated nodes, keeping the block first: appendChild
 * routes a CodeBlock through setBlock, which inserts it at index 0, and appends any AnnotatedNode
 * after it.
 */
package cn.com.solbevel;

public class BlockHolder extends AbstractLabeledNode {

    public BlockHolder(int id) {
        this();
    }
    public BlockHolder() { }

    public BlockHolder(LocationInfo info) {
        super(info);
    }

    private BlockHolder(BlockHolder s) { super(s); }

    public void setBlock(CodeBlock cb) {
        if(firstChild == null) {
            super.appendChild(cb);
        } else {
            super.insertChild(cb, 0);
        }
    }

    public CodeBlock getBlock() {
        // Yields null when there is no first child or the first child is not a CodeBlock.
        return (firstChild instanceof CodeBlock) ? (CodeBlock) firstChild : null;
    }

    @Override
    public void appendChild(SyntaxNode w) {
        if(w instanceof CodeBlock) {
            setBlock((CodeBlock) w);
        } else if(w instanceof AnnotatedNode) {
            super.appendChild(w);
        } else {
            throw new RuntimeException("Invalid child node" + w.getClass().getName() +
                    " at: " + w.getSourceInfo());
        }
    }

    protected void reset() {
    }

    @Override
    protected SyntaxNode cloneNode(SyntaxNode w) {
        BlockHolder cl = new BlockHolder(this);
        copyFieldsTo(w, cl);
        return cl;
    }

    @Override
    protected void cloneChildren(SyntaxNode w) {
        cloneAllChildren(w);
    }

    @Override
    public Object accept(SyntaxNodeVisitor visitor, Object o) {
        return visitor.visit(this, o);
    }

    public boolean isEmpty() {
        // Counts as empty with no children or with only a block, so [CodeBlock] is empty while
        // [CodeBlock, expression] is not.
        return countChildren() == 0 || (countChildren() == 1 && getChild(0) instanceof CodeBlock);
    }
}
