/*
 * Represents an int literal holding its value in an IntAttribute. The value is exposed as text, a
 * Number and an integer constant, and the type is INT unless a cast applies. negate changes the
 * value in place, and every copy method goes through duplicate.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * JavaIntegerLiteral
 */
public class IntLiteral extends LiteralExpression {

    private IntAttribute value;

    public IntLiteral() {
        super();
    }

    public void setValue(IntAttribute value) {
        this.value = value;
    }

    public IntLiteral(LocationInfo scope, int i) {
        super(scope);
        // value must already be non-null here, because it is written into rather than assigned.
        this.value.setValue(i);
    }

    @Override
    protected void initFields() {
        this.value = new IntAttribute();
    }

    public IntAttribute getValue() {
        return value;
    }

    @Override
    public String toText() {
        return Integer.toString(intValue());
    }

    @NotNull
    @Override
    public TypeRef computeType(boolean resolve) {
        // Without resolving, an explicit cast's type is returned instead of INT.
        if (!resolve && hasTypeCast()) {
            return getTypeCast().getFormula();
        }

        return TypeRef.INT;
    }

    @Override
    public LiteralKind kind() {
        return LiteralKind.INT;
    }

    @Override
    public Number toNumber() {
        return intValue();
    }

    @Override
    public ConstValue getTypeSet() {
        return new IntegerConstant(intValue());
    }

    @Override
    public void negate() {
        // Under int arithmetic, negating Integer.MIN_VALUE wraps back to Integer.MIN_VALUE.
        this.value.setValue(-intValue());
    }

    @Override
    public int intValue() {
        return value.getValue();
    }

    public IntLiteral duplicate() {
        // Only the location and the int value are carried over to the new literal.
        return new IntLiteral(getLocation(), intValue());
    }

    @Override
    public AstAttributes getInfo() {
        return getValue();
    }

    @Override
    public LiteralExpression initialize() {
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

    @Override
    public ResolvedType copy() {
        return duplicate();
    }

}
