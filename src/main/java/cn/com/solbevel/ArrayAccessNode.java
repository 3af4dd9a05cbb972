/*
 * Models an array element access as a composite node with exactly two children, the accessed
 * expression first and the index last. Both child getters read them back by position and cast
 * them. Type resolution falls back to the left part's type minus one dimension. Child insertion
 * during reduction wraps the second operand so the right-part cast holds.
 */
package cn.com.solbevel;

/**
 * Two children: the left part first and the right part last.
 */
public class ArrayAccessNode extends CompositeExpression
{
    public ArrayAccessNode(int id)
    {
        this();
    }

    public ArrayAccessNode()
    {
    }

    public ArrayAccessNode(LocationInfo scope)
    {
        super(scope);
    }

    public ArrayAccessNode(SourceLocation si, CompositeExpression highest, ExpressionStatement lowest)
    {
        super(si);
        appendChild(highest);
        appendChild(lowest);
    }

    protected ArrayAccessNode(ArrayAccessNode copy)
    {
        super(copy);
    }

    public <P, R> R accept(SyntaxNodeVisitor<P, R> visitor, P arg)
    {
        return visitor.visit(this, arg);
    }

    protected SyntaxNode cloneNode(SyntaxNode copiedRoot)
    {
        // The copy constructor copies only what CompositeExpression copies; copyFieldsTo then
        // moves the remaining fields against the copied root.
        ArrayAccessNode cl = new ArrayAccessNode(this);
        copyFieldsTo(copiedRoot, cl);
        return cl;
    }

    protected void cloneChildren(SyntaxNode copiedRoot) {
        cloneAllChildren(copiedRoot);
    }

    public CompositeExpression getLeftPart() {
        return (CompositeExpression)this.firstChild;
    }

    public ExpressionStatement getRightPart() {
        return (ExpressionStatement)this.lastChild;
    }

    /**
     * Without a resolved type of its own, the result is the left part's type with one array
     * dimension fewer, so int[][] becomes int[].
     */
    public TypeNode resolveSymbol(ClassPool env)
    {
        TypeNode t = super.resolveSymbol(env);
        // A type already resolved for this node wins over the derived one.
        if (t != null) return t;
        t = getLeftPart().resolveSymbol(env);
        // This changes the dimension count on the node the left part returned, e.g. an int[][]
        // left part with 2 dimensions gives 1, read as int[].
        t.setArrayDimensions(t.getArrayDimensions() - 1);
        return t;
    }

    public CompositeExpression self() {
        // The node's own expression is the left part's, so the index plays no part in it.
        return getLeftPart().self();
    }

    /**
     * seq 1 is the second operand, the right part, when two nodes are reduced. It is wrapped so
     * that getRightPart's cast holds.
     */
    public void addChild(Traversable node, int seq) {
        if ((seq == 1) && 
                (!(node instanceof ExpressionStatement))) {
            // Only the second operand is wrapped; the first is appended as is and must already be
            // a CompositeExpression for getLeftPart.
            node = new ExpressionStatement((AnnotatedNode)node);
        }

        appendChild((SyntaxNode)node);
    }
}
