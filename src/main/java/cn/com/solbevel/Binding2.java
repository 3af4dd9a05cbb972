/*
 * Statement node with exactly one child, a VariableDeclaration kept in an ElementHolder that also
 * serves as the node's attribute object through initialize and getInfo. The child is set only
 * through attach, which stores it, points its parent at this node and signals a change. The
 * constructors and replaceChild all go through attach, and every copy method funnels into copy.
 */
package cn.com.solbevel;

public class Binding2 extends Statement {

    private ElementHolder state;

    public void setState(ElementHolder state) {
        this.state = state;
    }

    public Binding2() {
    }

    public Binding2(VariableDeclaration li) {
        super(li);
        attach(li);
    }

    public Binding2(LocationInfo scope, VariableDeclaration li) {
        super(scope);
        attach(li);
    }

    @Override
    protected void initFields() {
        this.state = new ElementHolder();
    }

    public ElementHolder initialize() {
        return state;
    }

    public Binding2 copy() {
        // The new node takes this node as its location and wraps the value returned by the current
        // child's initialize, then receives this node's attributes.
        Binding2 declList = new Binding2(this, getContainer().initialize());
        copyAttributesTo(declList);
        return declList;
    }

    /**
     * attach dereferences state, so state must be non-null before it is called.
     */
    public void attach(VariableDeclaration li) {
        state.setElement(li);
        li.attachToParent(this);
        notifyChanged();
    }

    public VariableDeclaration getContainer() {
        return state.getElement();
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> visitorInterface, P p) {
        return visitorInterface.visit(this, p);
    }

    @Override
    public ProgramNode getChild(int index) {
        switch (index) {
            case 0:
                return getContainer();
            default:
                throw new IndexOutOfBoundsException(new StringBuilder(String.valueOf(index)).toString());
        }
    }

    @Override
    public final int getChildCount() {
        return 1;
    }

    @Override
    public int indexOfChild(ProgramNode child) {
        if (child == getContainer()) {
            return 0;
        }
        return -1;
    }

    @Override
    public void replaceChild(ProgramNode old, ProgramNode newChild) {
        // Only the current child can be replaced; the new one is attached before the old one is
        // detached.
        if (old != getContainer()) {
            throw new IllegalArgumentException(old.toString());
        }
        attach((VariableDeclaration) newChild);
        old.attachToParent(null);
    }

    @Override
    public AstAttributes getInfo() {
        return initialize();
    }

    @Override
    public Statement copyStatement() {
        return copy();
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public ProgramNode copyNode() {
        return copy();
    }
}
