/*
 * An abstract expression node with exactly two operands: a left Expression and a right
 * ResolvedType. Both are stored in an OperandHolder that each subclass supplies, and that holder
 * also serves as the node's info. The setters attach the new child to this node and signal a
 * change, and setting the left operand also moves the node's location to the left operand's
 * location. The node's type is taken from the left operand's array element type. Every copy method
 * goes through the subclass's initialize().
 */
package cn.com.solbevel;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BinaryNode extends Expression {
    public BinaryNode() {
    }

    /**
     * The left operand is set before the right. getChildHolder() runs here, during the super
     * constructor, so a subclass must have its holder available before its own field initializers
     * have run.
     */
    public BinaryNode(LocationInfo parent, Expression left, ResolvedType right) {
        super(parent);
        this.setLeft(left);
        this.setRight(right);
    }

    /**
     * This one holder backs getLeft, getRight, both setters and getInfo, so all of them see the
     * same operand state.
     */
    public abstract OperandHolder getChildHolder();

    public abstract BinaryNode initialize();

    public Expression getLeft() {
        return this.getChildHolder().getLeft();
    }

    /**
     * Resolving this node in one step yields its left operand.
     */
    @Override
    protected Expression resolveOnce() {
        return this.getLeft();
    }

    public ResolvedType getRight() {
        return this.getChildHolder().getRight();
    }

    @Override
    @NotNull
    public TypeRef computeType(boolean cache) {
        // When cache is false, an already resolved type wins. Otherwise the result is derived from
        // the left operand: the element type of an array, then of its upper bound, else UNKNOWN.
        // For example, a left operand typed as array-of-int yields int.
        if (!cache && this.hasTypeCast()) {
            return this.getTypeCast().getFormula();
        }
        CompositeNode type = this.getLeft().getTypeCast();
        TypeRef formula;
        if (type != null) {
            formula = type.getFormula();
        } else {
            // With no cast on the left operand, its type is computed with cache set to true.
            formula = this.getLeft().computeType(true);
        }
        if (formula instanceof ArrayTypeBase) {
            return ((ArrayTypeBase)formula).getElement();
        }
        // This covers a type whose upper bound is an array even though the type itself is not an
        // array.
        TypeRef base = formula.getUpperBound();
        if (base instanceof ArrayTypeBase) {
            return ((ArrayTypeBase)base).getElement();
        }
        return TypeRef.UNKNOWN;
    }

    @Override
    @Nullable
    protected abstract Pair<Language, ElementPath> getNamePair();

    @Override
    public Language getTypeNode() {
        return null;
    }

    /**
     * left must be non-null, because attachToParent is called on it. The node's location then
     * follows the new left operand.
     */
    public void setLeft(Expression left) {
        this.getChildHolder().setLeft(left);
        left.attachToParent(this);
        this.setLocation(left.getLocation());
        this.notifyChanged();
    }

    public void setRight(ResolvedType right) {
        this.getChildHolder().setRight(right);
        right.attachToParent(this);
        this.notifyChanged();
    }

    @Override
    public int indexOfChild(ProgramNode child) {
        // Children are matched by identity, not by equals, and anything that is not a current
        // child gives -1.
        if (child == this.getLeft()) {
            return 0;
        }
        if (child == this.getRight()) {
            return 1;
        }
        return -1;
    }

    @Override
    public ProgramNode getChild(int i) {
        switch (i) {
            case 0: {
                return this.getLeft();
            }
            case 1: {
                return this.getRight();
            }
        }
        throw new IndexOutOfBoundsException(new StringBuilder().append(i).toString());
    }

    @Override
    public final int getChildCount() {
        return 2;
    }

    @Override
    public void replaceChild(ProgramNode child, ProgramNode with) {
        // The replacement must fit the slot: Expression on the left, ResolvedType on the right. The
        // old child is detached only after the new one is attached.
        if (child == this.getLeft()) {
            this.setLeft((Expression)with);
        } else if (child == this.getRight()) {
            this.setRight((ResolvedType)with);
        } else {
            throw new IllegalArgumentException(child.toString());
        }
        child.attachToParent(null);
    }

    /**
     * Fills the empty slots left first, then right. A third child throws, and a child of the wrong
     * kind for its slot fails the cast.
     */
    @Override
    public void addChild(ProgramNode child) {
        if (this.getLeft() == null) {
            this.setLeft((Expression)child);
        } else if (this.getRight() == null) {
            this.setRight((ResolvedType)child);
        } else {
            throw new IllegalArgumentException(child.toString());
        }
    }

    @Override
    protected TypeRef typeOrNull() {
        return this.getResolvedType();
    }

    @Override
    protected ProgramNode getTargetNode(boolean lvalueContext) {
        // In an lvalue context the target is whatever the left operand targets. Otherwise it is
        // this node.
        return lvalueContext ? this.getLeft().getTargetNode(true) : this;
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> visitor, P data) {
        return visitor.visit(this, data);
    }

    public Expression wrapLeft() {
        return Expression.unwrap(this.getLeft());
    }

    @Override
    public AstAttributes getInfo() {
        return this.getChildHolder();
    }

    /**
     * All four copy methods return initialize(), so what a copy contains depends entirely on the
     * subclass.
     */
    @Override
    public Expression copyExpr() {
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

    @Override
    public ResolvedType copy() {
        return this.initialize();
    }
}
