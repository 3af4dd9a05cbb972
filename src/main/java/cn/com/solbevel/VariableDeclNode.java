/*
 * Lets a variable declaration stand as a statement among a CodeBlock's labeled children; CodeBlock
 * wraps each ParameterDeclaration passed to appendChild or insertVariable in one of these.
 */
package cn.com.solbevel;

/**
 * Wraps a single ParameterDeclaration; appendChild rejects any other node.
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

    public ParameterDeclaration getVariable() {
        // Null before setVariable; the cast holds for a child added through appendChild, which
        // admits only declarations.
        return (ParameterDeclaration) firstChild;
    }

    @Override
    public void appendChild(SyntaxNode w) {
        if(w instanceof ParameterDeclaration) {
            setVariable((ParameterDeclaration) w);
        } else {
            throw new RuntimeException("Invalid child node" + w.getClass().getName());
        }
    }

    public void setVariable(ParameterDeclaration variable) {
        super.appendChild(variable);
    }

    @Override
    protected SyntaxNode cloneNode(SyntaxNode w) {
        // Child copying is left to cloneChildren, which hands the work to cloneAllChildren.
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
