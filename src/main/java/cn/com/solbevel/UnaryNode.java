/*
 * Defines an expression with one operand and an operator, both kept in an AssignmentData holder
 * that each subclass supplies through getData. The operand is the single child at index 0. Setting
 * it makes this node its parent and notifies the root. Replacing it attaches the new operand and
 * then detaches the old one.
 */
package cn.com.solbevel;

public abstract class UnaryNode extends ResolvedType {

    public abstract AssignmentData getData();

    protected UnaryNode(LocationInfo location, Operator op) {
        super(location);
        // getData must already return a holder at this point, since the operator is stored right
        // after the superclass constructor.
        this.getData().setAssignOp(op);
    }

    public Operator getSymbol() {
        return this.getData().getAssignOp();
    }

    public boolean isConstant() {
        return false;
    }

    public ResolvedType getOperand() {
        return this.getData().getAssignTarget();
    }

    public ResolvedType getAlternate() {
        return null;
    }

    public void setOperand(ResolvedType rhs) {
        this.getData().setAssignTarget(rhs);
        rhs.attachToParent(this);
        this.notifyChanged();
    }

    @Override
    public int indexOfChild(ProgramNode child) {
        return child == this.getOperand() ? 0 : -1;
    }

    @Override
    public void replaceChild(ProgramNode oldChild, ProgramNode newChild) {
        if (oldChild == this.getOperand()) {
            this.setOperand((ResolvedType)newChild);
        } else {
            // Any node other than the operand is rejected, with that node's string form as the
            // message.
            throw new IllegalArgumentException(oldChild.toString());
        }

        oldChild.attachToParent(null);
    }

    public ResolvedType getChildAt(int i) {
        switch(i) {
            case 0:
                return this.getOperand();
            default:
                throw new IndexOutOfBoundsException(i + "");
        }
    }

    @Override
    public String toString() {
        // Appends the operator's text in parentheses to the base form.
        return super.toString() + " (" + this.getSymbol().getText() + ")";
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> visitor, P data) {
        return visitor.visit(this, data);
    }

    @Override
    public AstAttributes getInfo() {
        return this.getData();
    }

    @Override
    public ProgramNode getChild(int index) {
        return this.getChildAt(index);
    }

    /**
     * Sets nothing, so getData depends on the subclass supplying its holder some other way.
     */
    public UnaryNode() {}
}
