/*
 * Represents a two-operand operator expression: the left operand comes from the UnaryNode base,
 * and the right one, called the alternate, is kept in a TypeHolder. addChild fills the two
 * children in order, exposes them as index 0 and 1, and replaces or copies them while keeping
 * parent links in step. computeType derives a result type from the operator, the operand types and
 * any explicit cast, falling back to commonType.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public class OperatorExpression extends UnaryNode {

    /**
     * Holds the right-hand operand; getData and getInfo both return this same holder.
     */
    private TypeHolder operands;

    public OperatorExpression() {
    }

    public void setOperands(TypeHolder operands) {
        this.operands = operands;
    }

    /**
     * @param symbol Symbol of a math operator.
     */
    public OperatorExpression(LocationInfo enclosingType, Operator symbol) {
        super(enclosingType, symbol);
        // Only binary operators are accepted; a unary symbol trips this assertion when assertions
        // are enabled.
        assert !symbol.isUnary();
    }

    @Override
    protected void initFields() {
        this.operands = new TypeHolder();
    }

    public TypeHolder getOperands() {
        return operands;
    }

    /**
     * Deep copy: both operands are copied, so the copy shares no child nodes with this expression;
     * both operands must be set, since each is dereferenced here.
     */
    public OperatorExpression initialize() {
        OperatorExpression copy = new OperatorExpression(this, getSymbol());
        copy.setOperand(getOperand().copy());
        copy.setAlternate(getAlternate().copy());
        copyAttributesTo(copy);
        return copy;
    }

    @Override
    public ResolvedType getAlternate() {
        return operands.getValue();
    }

    public void setAlternate(ResolvedType alternate) {
        operands.setValue(alternate);
        // Reparenting the new node is what lets indexOfChild and replaceChild find it later; the
        // node it replaces is not detached here, so callers such as replaceChild must do that.
        alternate.attachToParent(this);
        notifyChanged();
    }

    public boolean isFullyMacroExpanded() {
        if (isMacroExpanded() &&
                getChildAt(0).isMacroExpanded() &&
                getChildAt(1).isMacroExpanded()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ResolvedType getChildAt(int index) {
        // Index 1 maps to the alternate; every other index, including 0, is resolved by UnaryNode.
        if (index == 1) {
            return getAlternate();
        }
        return super.getChildAt(index);
    }

    @Override
    public int getChildCount() {
        return 2;
    }

    @Override
    public int indexOfChild(ProgramNode child) {
        if (child == getAlternate()) {
            return 1;
        }
        return super.indexOfChild(child);
    }

    @Override
    public void replaceChild(ProgramNode oldChild, ProgramNode newChild) {
        if (oldChild == getAlternate()) {
            setAlternate((ResolvedType) newChild);
            // Detach after setAlternate, which attaches the new node but leaves the old one still
            // pointing at this expression.
            oldChild.attachToParent(null);
        } else {
            super.replaceChild(oldChild, newChild);
        }
    }

    @Override
    public void addChild(ProgramNode child) {
        // Fills slots left to right: the first call sets the operand, the second the alternate,
        // and a third throws IllegalArgumentException carrying the child's text.
        if (getOperand() == null) {
            setOperand((ResolvedType) child);
        } else if (getAlternate() == null) {
            setAlternate((ResolvedType) child);
        } else {
            throw new java.lang.IllegalArgumentException(child.toString());
        }
    }

    // Visitor pattern.
    @Override
    public <P, R> R accept(NodeVisitor<P, R> v, P p) {
        return v.visit(this, p);
    }

    /**
     * Computes the type of this expression.
     *
     * @return type of expression.
     */
    @Override
    public
    @NotNull
    TypeRef computeType(boolean varargs) {
        // An explicit cast wins unless varargs is set, in which case the operator rules below
        // apply even to cast expressions.
        if (!varargs && hasTypeCast())
            return getTypeCast().getFormula();

        // Comparisons yield BOOLEAN, and CONCATENATE or EXPONENT yield ANY, without looking at
        // either operand.
        switch (getSymbol()) {
            case EQUAL:           // ==
            case NOT_EQUAL:       // !=
            case LESS_THAN:       // <
            case GREATER_THAN:       // >
            case LESS_THAN_EQUAL:       // <=
            case GREATER_THAN_EQUAL:       // >=
            case IN:              // in
            case BETWEEN:         // between
            case LIKE:            // like
            case IS:              // is
                return TypeRef.BOOLEAN;
            case CONCATENATE:
            case EXPONENT:
                return TypeRef.ANY;

        }

        // Get type of operands.
        TypeRef a = getOperand().computeType(varargs);
        // Logical and shift operators take the left operand's type; the alternate's type is never
        // computed for them.
        switch (getSymbol()) {
            case AND:             // and
            case OR:              // or
            case XOR:             // xor
            case LSHIFT:          // <<
            case RSHIFT:          // >>
            case BWRSHIFT:            // >>>
                return a;
        }

        TypeRef b = getAlternate().computeType(varargs);
        switch (getSymbol()) {
            case ADD: {
                // A String on either side makes the sum a String, checked left first, so String +
                // int and int + String both give String.
                if ((a instanceof ClassType) &&
                        ((ClassType) a).getDefinition().getQualifiedName().equals("java.lang.String"))
                    return a;
                else if ((b instanceof ClassType) &&
                        ((ClassType) b).getDefinition().getQualifiedName().equals("java.lang.String"))
                    return b;

                // Otherwise the side with more pointer levels wins; for example, depths 0 and 1
                // give b, while equal depths fall through to commonType.
                if (b.getPointerDepth() > a.getPointerDepth()) {
                    return b;
                }
                break;
            }

            case SUBTRACT: {
                // Pointer and array levels count together: pointer minus pointer gives
                // POINTER_DIFF, pointer minus integer keeps the pointer side, and commonType is
                // used only when neither side has any levels.
                int ap = a.getPointerDepth() + a.getArrayDepth();
                int bp = b.getPointerDepth() + b.getArrayDepth();
                if (ap > 0) {
                    if (bp > 0)
                        return TypeRef.POINTER_DIFF;
                    else
                        return a;
                } else if (bp > 0)
                    return b;
                else
                    return commonType(a, b);
            }

            case MULTIPLY: // *
            case DIVIDE:      // /
            case MOD:  // %
                // Same pointer-depth rule as ADD, without the String check.
                if (b.getPointerDepth() > a.getPointerDepth()) {
                    return b;
                } else {
                    break;
                }

            default:
                // Any operator not listed above fails the assertion; with assertions off it yields
                // ANY.
                assert false : getSymbol().name();
                return TypeRef.ANY;
        }

        return commonType(a, b);
    }

    // Get the common type of these two.
    private static TypeRef commonType(TypeRef a, TypeRef b) {
        // A numeric type beats a non-numeric one, whichever side it is on; two types of the same
        // kind are decided by rank.
        if (a.isNumeric()) {
            if (b.isNumeric()) {
                return widerType(a, b);
            } else {
                return a;
            }
        } else {
            // a is not a numeric type.
            if (b.isNumeric()) {
                return b;
            } else {
                return widerType(a, b);
            }
        }
    }

    private static TypeRef widerType(TypeRef a, TypeRef b) {
        // Ties go to a: ranks 2 and 2 return a, while ranks 1 and 3 return b.
        return a.getRank() >= b.getRank() ? a : b;
    }

    @Override
    public AssignmentData getData() {
        return this.getOperands();
    }

    @Override
    public AstAttributes getInfo() {
        return this.getOperands();
    }

    @Override
    public ProgramNode getChild(int index) {
        return this.getChildAt(index);
    }

    @Override
    public ResolvedType copy() {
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
