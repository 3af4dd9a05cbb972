package cn.com.solbevel;

/**
 * Wraps a single TypeDeclaration2; appendChild rejects any other node.
 */
public class VariableDeclNode extends AbstractLabeledNode {
    public VariableDeclNode(int id) {
        this();
    }
    public VariableDeclNode() { }

    public VariableDeclNode(LocationInfo info) {
        super(info);
    }

    protected VariableDeclNode(VariableDeclNode s) {
        super(s);
    }

    public TypeDeclaration2 getVariable() {
        // Returns null when empty.
        return (TypeDeclaration2) firstChild;
    }

    @Override
    public void appendChild(SyntaxNode w) {
        if(w instanceof TypeDeclaration2) {
            setVariable((TypeDeclaration2) w);
        } else {
            throw new RuntimeException("Invalid child node" + w.getClass().getName());
        }
    }

    /**
     * Appends, so a second call adds another child while getVariable keeps returning the first.
     */
    public void setVariable(TypeDeclaration2 variable) {
        super.appendChild(variable);
    }

    @Override
    protected SyntaxNode cloneNode(SyntaxNode w) {
        VariableDeclNode cl = new VariableDeclNode(this);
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

}
