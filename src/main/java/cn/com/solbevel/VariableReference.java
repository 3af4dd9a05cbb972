/*
 * Stores the name, the declared type node and the resolved member binding as plain fields. The
 * copy constructor carries all three over, while child nodes are cloned by cloneChildren.
 */
package cn.com.solbevel;

/**
 * A variable or field read in the Java-style tree. Its one optional child is the target whose
 * member it reads; the binding is the field it resolved to.
 */
public class VariableReference extends CompositeExpression {
    private String name;
    private TypeNode type;
    private MemberSymbol binding;

    public VariableReference() {
    }

    public VariableReference(LocationInfo scope) {
        super(scope);
    }

    protected VariableReference(VariableReference other) {
        super(other);
        this.name = other.name;
        this.type = other.type;
        this.binding = other.binding;
    }

    @Override
    public String getSymbolName() {
        return name;
    }

    public AnnotatedNode getTarget() {
        // Child 0, when present, must be an AnnotatedNode or the cast fails.
        return hasChildren() ? (AnnotatedNode) getChild(0) : null;
    }

    public TypeNode getType() {
        return type;
    }

    public void setType(TypeNode type) {
        this.type = type;
    }

    /**
     * A variable counts as resolved only because a binding was set.
     */
    public boolean isResolved() {
        return binding != null;
    }

    public void setBinding(MemberSymbol binding) {
        this.binding = binding;
    }

    /**
     * The pool is not consulted: the stored binding is returned, and it stays null until
     * setBinding is called.
     */
    public MemberSymbol resolveBinding(ClassPool pool) {
        return binding;
    }

    @Override
    protected SyntaxNode cloneNode(SyntaxNode newParent) {
        VariableReference copy = new VariableReference(this);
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
