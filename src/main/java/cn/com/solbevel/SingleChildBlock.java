/*
 * Statement that wraps exactly one FunctionCall, stored in an ExprHolder, and exposes it as its
 * only child at index 0. setCall is the one place the call is stored, reparented and
 * change-notified, and initialize builds a deep copy through copyCall. Block.getSwitchExpression
 * casts the sibling just before a block labelled as synchronized to this type and reads its call's
 * first argument.
 */
package cn.com.solbevel;

public class SingleChildBlock extends Statement {

    private ExprHolder declaration;

    public SingleChildBlock() {
    }

    public void setDeclaration(ExprHolder declaration) {
        this.declaration = declaration;
    }

    public SingleChildBlock(LocationInfo enclosingType) {
        super(enclosingType);
    }

    public SingleChildBlock(LocationInfo enclosingType, FunctionCall call) {
        super(enclosingType);
        setCall(call);
    }

    @Override
    protected void initFields() {
        this.declaration = new ExprHolder();
    }

    public ExprHolder getDeclaration() {
        return declaration;
    }

    public SingleChildBlock initialize() {
        SingleChildBlock copy = new SingleChildBlock(this);
        // The call is copied, not shared, so the copy gets its own child attached to it.
        copy.setCall(getChild().copyCall());
        copyAttributesTo(copy);
        return copy;
    }

    public FunctionCall getChild() {
        return declaration.getCall();
    }

    public void setCall(FunctionCall call) {
        declaration.setCall(call);
        // The previous call, if any, is not detached here; replaceChild does that afterwards.
        call.attachToParent(this);
        notifyChanged();
    }

    // Visitor pattern.
    @Override
    public <P, R> R accept(NodeVisitor<P, R> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public ProgramNode getChild(int index) {
        switch(index) {
        case 0: return getChild();
        // Only index 0 exists; any other index throws IndexOutOfBoundsException with the index as
        // its message.
        default: throw new IndexOutOfBoundsException(index + "");
        }
    }

    @Override
    public final int getChildCount() {
        return 1;
    }

    @Override
    public int indexOfChild(ProgramNode child) {
        if(child == getChild()) return 0;
        return -1;
    }

    @Override
    public void replaceChild(ProgramNode oldChild, ProgramNode newChild) {
        if(oldChild == getChild()) setCall((FunctionCall)newChild);
        else assert false;
        oldChild.attachToParent(null);
    }

    @Override
    public AstAttributes getInfo() {
        return this.getDeclaration();
    }

    @Override
    public Statement copyStatement() {
        return this.initialize();
    }

    @Override
    public Object clone() {
        return this.initialize();
    }

    @Override
    public ProgramNode copyNode() {
        return this.initialize();
    }
}
