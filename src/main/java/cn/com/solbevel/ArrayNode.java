/*
 * An annotated node whose elements are its children, each of which must be an AnnotatedNode; any
 * other child is refused with a RuntimeException. getElements caches the children in an array that
 * addElement clears, so the array is rebuilt on the next read.
 */
package cn.com.solbevel;

public class ArrayNode extends AnnotatedNode {
    private AnnotatedNode[] elements = null;
    public ArrayNode(int id) {
        this();
    }
    public ArrayNode() { }

    public ArrayNode(LocationInfo info) {
        super(info);
    }

    protected ArrayNode(ArrayNode s) { super(s); }

    /**
     * Builds the cache by walking the sibling chain from firstChild; with three children it
     * returns a length-3 array in child order, and with none an empty array.
     */
    public AnnotatedNode[] getElements() {
        if(elements == null) {
            elements = new AnnotatedNode[countChildren()];
            int i = 0;
            SyntaxNode aNode = firstChild;
            while(aNode != null) {
                elements[i++] = (AnnotatedNode) aNode;
                aNode = aNode.nextSibling;
            }
        }
        return elements;
    }

    @Override
    public void appendChild(SyntaxNode w) {
        if(w instanceof AnnotatedNode) {
            addElement((AnnotatedNode) w);
        } else {
            throw new RuntimeException("Invalid child node" + w.getClass().getName());
        }
    }
    public void addElement(AnnotatedNode acn) {
        elements = null;
        super.appendChild(acn);
    }

    @Override
    protected SyntaxNode cloneNode(SyntaxNode w) {
        ArrayNode cl = new ArrayNode(this);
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
