/*
 * Holds a field declaration in the syntax tree as a member name, a modifier set and its children,
 * with the type kept as child 0 when there is one. getType and replaceType read and write that
 * slot. Copying goes through the copy constructor, then copyFieldsTo, then cloneAllChildren.
 */
package cn.com.solbevel;

/**
 * A field declaration in the Java-style tree. Its first child, when it is a TypeNode, is the
 * field's type.
 */
public class FieldDeclaration extends MemberNode {
    private String memberName;
    private ModifierSet modifiers = ModifierSet.EMPTY;

    public FieldDeclaration() {
    }

    public FieldDeclaration(LocationInfo scope) {
        super(scope);
    }

    /**
     * The copy holds the same ModifierSet reference as other; children are copied separately by
     * cloneChildren.
     */
    protected FieldDeclaration(FieldDeclaration other) {
        super(other);
        this.memberName = other.memberName;
        this.modifiers = other.modifiers;
    }

    /**
     * Unlike FieldDecl, modifier changes here send no change notification.
     */
    public void addModifiers(Modifier... mods) {
        this.modifiers = this.modifiers.with(mods);
    }

    public void removeModifiers(Modifier... mods) {
        this.modifiers = this.modifiers.without(mods);
    }

    public boolean containsModifiers(Modifier... mods) {
        return this.modifiers.hasAll(mods);
    }

    public ModifierSet getHandler() {
        return modifiers;
    }

    @Override
    public String getMemberName() {
        return memberName;
    }

    @Override
    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    /** The field's name. */
    public String getIdentifier() {
        return memberName;
    }

    public TypeNode getType() {
        return hasChildren() && getChild(0) instanceof TypeNode ? (TypeNode) getChild(0) : null;
    }

    /**
     * With no TypeNode at child 0, the type is inserted at index 0, so the former first child
     * moves to index 1.
     */
    public void replaceType(TypeNode type) {
        TypeNode old = getType();
        if (old != null) {
            replaceChild(old, type);
        } else {
            insertChild(type, 0);
        }
    }

    @Override
    protected SyntaxNode cloneNode(SyntaxNode newParent) {
        FieldDeclaration copy = new FieldDeclaration(this);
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
