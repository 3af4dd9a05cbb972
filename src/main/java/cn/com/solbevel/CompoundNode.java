/*
 * Holds a head TypeNode as the first child, followed by ExpressionStatement children that form the
 * body. appendChild routes each child by its runtime type, and getBody copies the siblings after
 * the head into an array.
 */
package cn.com.solbevel;

public class CompoundNode extends AnnotatedNode
{
    public CompoundNode(int id)
    {
        this();
    }

    public CompoundNode() {
    }
    public CompoundNode(LocationInfo scope) {
        super(scope);
    }
    protected CompoundNode(CompoundNode copy) {
        super(copy);
    }

    public TypeNode getHeadNode() {
        return (TypeNode)this.firstChild;
    }

    public ExpressionStatement[] getBody() {
        // The length is countChildren minus one to leave out the head, so a head plus three
        // statements gives three slots.
        ExpressionStatement[] body = new ExpressionStatement[countChildren() - 1];
        int i = 0;
        SyntaxNode child = this.firstChild.nextSibling;
        while (child != null) {
            body[(i++)] = ((ExpressionStatement)child);
            child = child.nextSibling;
        }
        return body;
    }

    public void appendChild(SyntaxNode child)
    {
        // A TypeNode takes the head path and an ExpressionStatement takes the body path. Any other
        // node type is rejected with a RuntimeException naming its class.
        if ((child instanceof TypeNode))
            appendHead((TypeNode)child);
        else if ((child instanceof ExpressionStatement))
            appendBody((ExpressionStatement)child);
        else
            throw new RuntimeException("Invalid child node" + 
                child.getClass().getName());
    }

    public void appendHead(TypeNode member)
    {
        super.appendChild(member);
    }

    public void appendBody(ExpressionStatement member)
    {
        super.appendChild(member);
    }

    protected SyntaxNode cloneNode(SyntaxNode copiedRoot)
    {
        CompoundNode node = new CompoundNode(this);
        copyFieldsTo(copiedRoot, node);
        return node;
    }

    /**
     * All children, head and body alike, are handed to cloneAllChildren.
     */
    protected void cloneChildren(SyntaxNode copiedRoot) {
        cloneAllChildren(copiedRoot);
    }

    public Object accept(SyntaxNodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }
}
