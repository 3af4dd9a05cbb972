/*
 * Represents a field access with no receiver, whose only data holder is an EmptyHolderNode. It
 * reports a single child and resolves to itself. Copies use cached field metadata when present and
 * otherwise fall back to the name node and referenced name. The type set is filtered for names
 * ending in one fixed suffix.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * A field access with no owner expression: getReceiver is null and the reference serves as its own
 * owner.
 */
public final class MemberReference extends FieldAccessExpr {
    private EmptyHolderNode info;

    public MemberReference() {
    }

    public void setInfo(EmptyHolderNode info) {
        this.info = info;
    }

    public MemberReference(LocationInfo location, @NotNull CompositeNode nameNode, @NotNull String name) {
        super(location, nameNode, name);
    }

    public MemberReference(LocationInfo location, @NotNull FieldMeta meta) {
        super(location, meta);
    }

    @Override
    protected void initFields() {
        this.info = new EmptyHolderNode();
    }

    public EmptyHolderNode getProperties() {
        return this.info;
    }

    @Override
    public int getChildCount() {
        // One child, with no receiver slot, unlike BlockExpression's two.
        return 1;
    }

    @Override
    public Expression getReceiver() {
        return null;
    }

    @Override
    protected Expression resolveOnce() {
        // Resolution stops at this node because there is no receiver to follow.
        return this;
    }

    @Override
    public FieldAccessExpr copyFieldAccess() {
        FieldMeta meta = this.getCachedFieldMetadata();
        MemberReference access;
        if (meta != null) {
            access = new MemberReference(this, meta);
        } else {
            access = new MemberReference(this, this.getNameNode().copy(), this.getReferencedName());
        }

        this.copyAttributesTo(access);
        return access;
    }

    @Override
    public ConstValue getTypeSet() {
        ConstValue constants = super.getTypeSet();
        // A NullConstant from the superclass becomes null only when the name ends with "^~throws";
        // every other result passes through unchanged.
        return constants instanceof NullConstant && this.getReferencedName().endsWith("^~throws") ? null : constants;
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> nodeVisitor, P parameter) {
        return nodeVisitor.visit(this, parameter);
    }

    @Override
    public String toString() {
        // Prints the name node's type name, a dot and the referenced name: T.f for type name T and
        // field f.
        return this.getNameNode().getTypeName() + "." + this.getReferencedName();
    }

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
