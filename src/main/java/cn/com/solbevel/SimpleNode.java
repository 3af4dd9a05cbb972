/*
 * ExpressionStatement subclass with no added state. accept sends visitors to their SimpleNode
 * overload.
 */
package cn.com.solbevel;

public class SimpleNode extends ExpressionStatement
{
    public SimpleNode(int id)
    {
        this();
    }

    public SimpleNode()
    {
    }
    public SimpleNode(LocationInfo scope) {
        super(scope);
    }
    protected SimpleNode(SimpleNode copy) {
        super(copy);
    }
    public Object accept(SyntaxNodeVisitor visitor, Object arg) { return visitor.visit(this, arg);
    }
}
