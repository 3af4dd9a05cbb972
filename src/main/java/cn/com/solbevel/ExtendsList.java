/*
 * Holds only TypeNode children in a sibling chain. appendChild rejects any other kind of node, and
 * getTypes reads the chain back into an array in order. Cloning copies the node itself and then
 * all of its children, and accept uses the raw visitor signature.
 */
package cn.com.solbevel;

/**
 * List of type references, used for the first annotation list of SourceClass.
 */
public class ExtendsList extends SyntaxNode {
    public ExtendsList(int id) {
        this();
    }
    public ExtendsList() { }

    public ExtendsList(LocationInfo info) {
        super(info);
    }

    protected ExtendsList(ExtendsList s) { super(s); }


    public TypeNode[] getTypes() {
        // A new array is built on every call. With three children it has length 3, and no children
        // gives length 0.
        TypeNode[] result = new TypeNode[countChildren()];
        int i = 0;
        SyntaxNode aNode = firstChild;
        while(aNode != null) {
            // Safe cast only because appendChild admits nothing but TypeNode.
            result[i++] = (TypeNode) aNode;
            aNode = aNode.nextSibling;
        }
        return result;
    }

    @Override
    public void appendChild(SyntaxNode w) {
        // A non-TypeNode child is rejected with a RuntimeException before it is linked in, so the
        // chain is not modified.
        if(w instanceof TypeNode) {
            addType((TypeNode) w);
        } else {
            throw new RuntimeException("Invalid child node" + w.getClass().getName());
        }
    }
    public void addType(TypeNode child) {
        // Goes straight to the superclass, so it skips the instanceof check in appendChild; only
        // TypeNode values can reach it, because of its parameter type.
        super.appendChild(child);
    }

    @Override
    protected SyntaxNode cloneNode(SyntaxNode w) {
        ExtendsList cl = new ExtendsList(this);
        copyFieldsTo(w, cl);
        return cl;
    }

    @Override
    protected void cloneChildren(SyntaxNode w) {
        // Children are cloned under the new node w.
        cloneAllChildren(w);
    }

    @Override
    public Object accept(SyntaxNodeVisitor visitor, Object o) {
        return visitor.visit(this, o);
    }

}
