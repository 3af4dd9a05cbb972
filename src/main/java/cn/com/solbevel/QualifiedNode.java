/*
 * An expression built on a qualifier expression, which is kept in a field and also added as the
 * node's child through setQualifier, the only way to add a child since appendChild always throws.
 * Cloning copies the qualifier into the new node before the other fields, and resolveSymbol falls
 * back to the qualifier's type.
 */
package cn.com.solbevel;

public class QualifiedNode extends CompositeExpression {
    private CompositeExpression qualifier;
    public QualifiedNode(int id) {
        this();
    }
    public QualifiedNode() { }

    public QualifiedNode(LocationInfo info) {
        super(info);
    }

    public QualifiedNode(LocationInfo info, CompositeExpression base) {
        this(info);
        setQualifier(base);
    }

    protected QualifiedNode(QualifiedNode s) { super(s); }
    @Override
    public <P,R> R accept(SyntaxNodeVisitor<P,R> ownerPropertyNodeNodeVisitor2, P p) {
        return ownerPropertyNodeNodeVisitor2.visit(this, p);
    }
    @Override
    protected SyntaxNode cloneNode(SyntaxNode w) {
        QualifiedNode cl = new QualifiedNode(this);
        if(qualifier != null) {
            cl.setQualifier((CompositeExpression) qualifier.cloneNode(w));
        }
        copyFieldsTo(w, cl);
        return cl;
    }

    @Override
    protected void cloneChildren(SyntaxNode w) {
        // The qualifier's children are handled before the node's own child list.
        if(qualifier != null) {
            qualifier.cloneChildren(w);
        }
        cloneAllChildren(w);
    }

    public CompositeExpression getQualifier() {
        return qualifier;
    }
    public void setQualifier(CompositeExpression base) {
        this.qualifier = base;
        super.appendChild(base);
    }

    @Override
    public void appendChild(SyntaxNode w) {
        throw new UnsupportedOperationException("Call setBase instead");
    }

    @Override
    public TypeNode resolveSymbol(ClassPool classPool) {
        TypeNode l = super.resolveSymbol(classPool);
        if(l != null) { return l; }
        l = qualifier.resolveSymbol(classPool);
        // The fallback removes one pointer level from the qualifier's type, so a qualifier at
        // level 2 gives a result at level 1.
        l.setPointerLevel(l.getPointerLevel() - 1);
        return l;
    }
}
