/*
 * Represents a field access made through an explicit receiver expression, kept in a
 * ReferenceHolder beside the inherited field data. The receiver is child 1, and every other index
 * is handled by the superclass. The receiver itself cannot be replaced. Copies rebuild the access
 * around a copied receiver, using cached field metadata when present and the name node otherwise.
 */
package cn.com.solbevel;

public final class BlockExpression extends FieldAccessExpr {
    private ReferenceHolder info;

    public BlockExpression() {
    }

    public void setInfo(ReferenceHolder info) {
        this.info = info;
    }

    /**
     * Here the parameter named meta is the receiver expression; it is stored as the reference and
     * made a child of this node.
     */
    protected BlockExpression(LocationInfo location, Expression meta, CompositeNode nameNode, String name) {
        super(location, nameNode, name);
        this.getProperties().setReference(meta);
        meta.attachToParent(this);
    }

    public BlockExpression(LocationInfo location, Expression left, FieldMeta meta) {
        super(location, meta);
        this.getProperties().setReference(left);
        left.attachToParent(this);
    }

    @Override
    protected void initFields() {
        this.info = new ReferenceHolder();
    }

    public ReferenceHolder getProperties() {
        return this.info;
    }

    @Override
    public FieldAccessExpr copyFieldAccess() {
        // With cached metadata the copy reuses it. Without it, the copy is built from a copied
        // name node and the referenced name.
        FieldMeta meta = this.getCachedFieldMetadata();
        BlockExpression access;
        if (meta != null) {
            access = new BlockExpression(this, this.getReceiver().copyExpr(), meta);
        } else {
            access = new BlockExpression(this, this.getReceiver().copyExpr(), this.getNameNode().copy(), this.getReferencedName());
        }

        this.copyAttributesTo(access);
        return access;
    }

    @Override
    public Expression getReceiver() {
        return this.getProperties().getReference();
    }

    @Override
    protected Expression resolveOnce() {
        // Resolution yields the receiver expression, not the accessed field.
        return this.getReceiver();
    }

    @Override
    public ProgramNode getChild(int index) {
        return index == 1 ? this.getReceiver() : super.getChild(index);
    }

    @Override
    public int getChildCount() {
        // Index 1 is the receiver, and index 0 is left to the superclass.
        return 2;
    }

    @Override
    public int indexOfChild(ProgramNode child) {
        return child == this.getReceiver() ? 1 : super.indexOfChild(child);
    }

    @Override
    public void replaceChild(ProgramNode oldChild, ProgramNode newChild) {
        // Swapping the receiver always throws UnsupportedOperationException. Other children are
        // replaced by the superclass and then detached here.
        if (oldChild == this.getReceiver()) {
            throw new UnsupportedOperationException();
        } else {
            super.replaceChild(oldChild, newChild);
            oldChild.attachToParent(null);
        }
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> nodeVisitor, P parameter) {
        return nodeVisitor.visit(this, parameter);
    }

    /**
     * All copy entry points route to copyFieldAccess, so they give the same result.
     */
    @Override
    public Object clone() {
        return this.copyFieldAccess();
    }

    @Override
    public ProgramNode copyNode() {
        return this.copyFieldAccess();
    }

    @Override
    public ResolvedType copy() {
        return this.copyFieldAccess();
    }

    @Override
    public Expression copyExpr() {
        return this.copyFieldAccess();
    }

    @Override
    public NamedHolder getHolder() {
        return this.getProperties();
    }

    @Override
    public AstAttributes getInfo() {
        return this.getProperties();
    }
}
