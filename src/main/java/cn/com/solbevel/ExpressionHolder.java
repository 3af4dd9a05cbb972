/*
 * Wraps a single method call as a labeled statement; CodeBlock.appendChild puts each
 * MethodInvocation it receives, including its __discard wrappers for bare expressions, into one of
 * these.
 */
package cn.com.solbevel;

public class ExpressionHolder extends AbstractLabeledNode {

    public ExpressionHolder(int id) {
        this();
    }
    public ExpressionHolder() { }

    public ExpressionHolder(LocationInfo info) {
        super(info);
    }

    protected ExpressionHolder(ExpressionHolder s) {
        super(s);
    }

    public MethodInvocation getValue() {
        // Returns null while no call has been set.
        return (MethodInvocation) firstChild;
    }

    @Override
    public void appendChild(SyntaxNode w) {
        // Any other node type is refused with a RuntimeException naming its class.
        if(w instanceof MethodInvocation) {
            setValue((MethodInvocation) w);
        } else {
            throw new RuntimeException("Invalid child node" + w.getClass().getName());
        }
    }

    public void setValue(MethodInvocation cn) {
        super.appendChild(cn);
    }

    @Override
    protected SyntaxNode cloneNode(SyntaxNode w) {
        ExpressionHolder cl = new ExpressionHolder(this);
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
