/*
 * Models a statement that binds a target expression to a value, keeping both, plus static, final
 * and const flags, in one FlaggedBinding. Each setter stores the node, makes this assignment its
 * parent, adjusts the source span and notifies the enclosing root. Tree walkers see the value as
 * child 0 and the target as child 1. Replacing a child goes through the same setters. Every copy
 * entry point rebuilds the node from copies of both children.
 */
package cn.com.solbevel;

public class Assignment extends Statement {
    /**
     * initFields sets this during the superclass constructor. The field has no initializer, so
     * that value survives into the constructor body; after the no-arg constructor it stays null
     * until setInfo is called.
     */
    private FlaggedBinding info;

    public void setInfo(FlaggedBinding info) {
        this.info = info;
    }

    /**
     * Defaults all three flags to false.
     */
    public Assignment(LocationInfo location, Expression key, ResolvedType attrValue) {
        this(location, key, attrValue, false, false, false);
    }

    /**
     * link can write into info because super(location) already ran initFields; the flags are then
     * set on the same binding that holds the target and value.
     */
    public Assignment(LocationInfo location, Expression key, ResolvedType attrValue, boolean staticFlag, boolean finalFlag, boolean constFlag) {
        super(location);
        this.link(key, attrValue);
        this.getLinkInfo().setStatic(staticFlag);
        this.getLinkInfo().setFinal(finalFlag);
        this.getLinkInfo().setConst(constFlag);
    }

    @Override
    protected void initFields() {
        this.info = new FlaggedBinding();
    }

    public FlaggedBinding getLinkInfo() {
        return this.info;
    }

    /**
     * Copies the target and value deeply, plus the serializable attribute map. Passing this as the
     * LocationInfo gives the copy the same source location.
     */
    public Assignment duplicate() {
        Assignment copy = new Assignment(this, this.getTarget().copyExpr(), this.getValue().copy());
        this.copyAttributesTo(copy);
        return copy;
    }

    private void link(Expression key, ResolvedType value) {
        this.getLinkInfo().setKey(key);
        key.attachToParent(this);
        this.getLinkInfo().setValue(value);
        value.attachToParent(this);
        this.setLocation(this.getLocation().withLineSpan(key.getLine(), key.getEndLine()).withColumnSpan(value.getColumn(), value.getEndColumn()));
        this.notifyChanged();
    }

    public void setTarget(Expression key) {
        this.getLinkInfo().setKey(key);
        key.attachToParent(this);
        // Replacing the target updates only the line span; setValue below updates only the column
        // span.
        this.setLocation(this.getLocation().withLineSpan(key.getLine(), key.getEndLine()));
        this.notifyChanged();
    }

    @Marker2
    public Expression getTarget() {
        return this.getLinkInfo().getKey();
    }

    public void setValue(ResolvedType value) {
        this.getLinkInfo().setValue(value);
        value.attachToParent(this);
        this.setLocation(this.getLocation().withColumnSpan(value.getColumn(), value.getEndColumn()));
        this.notifyChanged();
    }

    @Marker2
    public ResolvedType getValue() {
        return this.getLinkInfo().getValue();
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> nodeVisitor, P parameter) {
        return nodeVisitor.visit(this, parameter);
    }

    public boolean isStatic() {
        return this.getLinkInfo().isStatic();
    }

    public boolean hasAllFlags() {
        return this.getLinkInfo().isStatic() && this.getLinkInfo().isFinal() && this.getLinkInfo().isConst();
    }

    /**
     * The lettered checks all require static: A is const but not final, B is final but not const,
     * and C is neither.
     */
    public boolean hasFlagsSetA() {
        return this.getLinkInfo().isStatic() && !this.getLinkInfo().isFinal() && this.getLinkInfo().isConst();
    }

    public boolean hasFlagsSetB() {
        return this.getLinkInfo().isStatic() && this.getLinkInfo().isFinal() && !this.getLinkInfo().isConst();
    }

    public boolean hasFlagsSetC() {
        return this.getLinkInfo().isStatic() && !this.getLinkInfo().isFinal() && !this.getLinkInfo().isConst();
    }

    @Override
    public ProgramNode getChild(int index) {
        // The value comes first at index 0 and the target at index 1. indexOfChild follows the
        // same order and returns -1 for any other node.
        switch(index) {
            case 0:
                return this.getValue();
            case 1:
                return this.getTarget();
            default:
                throw new IndexOutOfBoundsException(index + "");
        }
    }

    @Override
    public final int getChildCount() {
        return 2;
    }

    @Override
    public int indexOfChild(ProgramNode child) {
        if (child == this.getValue()) {
            return 0;
        } else {
            return child == this.getTarget() ? 1 : -1;
        }
    }

    @Override
    public void replaceChild(ProgramNode oldChild, ProgramNode newChild) {
        // The setter attaches the new child, which runs the consistency check, before the old
        // child is detached below.
        if (oldChild == this.getValue()) {
            this.setValue((ResolvedType)newChild);
        } else if (oldChild == this.getTarget()) {
            this.setTarget((Expression)newChild);
        } else {
            assert false;
        }

        oldChild.attachToParent(null);
    }

    @Override
    public AstAttributes getInfo() {
        return this.getLinkInfo();
    }

    /**
     * Skips location setup and initFields.
     */
    public Assignment() {
    }

    @Override
    public Statement copyStatement() {
        return this.duplicate();
    }

    @Override
    public Object clone() {
        return this.duplicate();
    }

    @Override
    public ProgramNode copyNode() {
        return this.duplicate();
    }
}
