/*
 * Models a statement node with no children. Every child query reports an empty list, and its only
 * state is an EmptyAttributes object, which is also returned as its info. Copies come from
 * duplicate, which builds a new node from this one and copies attributes onto it.
 */
package cn.com.solbevel;

/**
 * 没有子节点的语句
 */
public class EmptyList extends Statement {

    private EmptyAttributes items;

    public EmptyList() {
        super();
    }

    public void setItems(EmptyAttributes items) {
        this.items = items;
    }

    public EmptyList(LocationInfo location) {
        super(location);
    }

    @Override
    protected void initFields() {
        this.items = new EmptyAttributes();
    }

    public EmptyAttributes getItems() {
        return items;
    }

    public EmptyList duplicate() {
        // Passes this node as the location source, then copyAttributesTo carries the attributes
        // across.
        EmptyList rs = new EmptyList(this);
        copyAttributesTo(rs);
        return rs;
    }

    @Override
    public ProgramNode getChild(int index) {
        // Every index is out of range, zero included, since there are no children.
        throw new IndexOutOfBoundsException(Integer.toString(index));
    }

    @Override
    public final int getChildCount() {
        return 0;
    }

    @Override
    public int indexOfChild(ProgramNode child) {
        return -1;
    }

    @Override
    public void replaceChild(ProgramNode o, ProgramNode n) {
        // There is no child to replace, so replacement is refused outright.
        throw new UnsupportedOperationException();
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> v, P p) {
        return v.visit(this, p);
    }

    /* Methods for cloneable */
    @Override
    public AstAttributes getInfo() {
        return getItems();
    }

    @Override
    public Statement copyStatement() {
        return duplicate();
    }

    @Override
    public Object clone() {
        return duplicate();
    }

    @Override
    public ProgramNode copyNode() {
        return duplicate();
    }

}
