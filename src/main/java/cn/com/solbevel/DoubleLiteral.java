/*
 * Floating-point literal node holding its value in a DoubleData attribute created by initFields.
 * It reports the double type unless an unresolved type cast overrides it, renders through
 * Double.toString, and exposes a FloatingPointConstant to pattern matching. negate changes this
 * node in place, while every copy method builds a new node through duplicate.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * JavaDoubleLiteral
 */
public class DoubleLiteral extends LiteralExpression {

    private DoubleData value;

    public DoubleLiteral() {
        super();
    }

    public void setValue(DoubleData value) {
        this.value = value;
    }

    DoubleLiteral(LocationInfo scope, double d) {
        super(scope);
        // value must already be non-null here; in this class only initFields or setValue assign
        // it.
        this.value.setDoubleValue(d);
    }

    @Override
    protected void initFields() {
        this.value = new DoubleData();
    }

    public DoubleData getValue() {
        return value;
    }

    @Override
    public String toText() {
        // Uses Java's Double formatting, so 1 renders as "1.0" and very large values use exponent
        // form.
        return Double.toString(doubleValue());
    }

    @NotNull
    @Override
    public TypeRef computeType(boolean resolve) {
        if (!resolve && hasTypeCast()) {
            return getTypeCast().getFormula();
        }

        return TypeRef.DOUBLE;
    }

    @Override
    public LiteralKind kind() {
        return LiteralKind.DOUBLE;
    }

    @Override
    public Number toNumber() {
        return doubleValue();
    }

    @Override
    public ConstValue getTypeSet() {
        return new FloatingPointConstant(doubleValue());
    }

    @Override
    public void negate() {
        // Flips the sign in the stored attribute itself, e.g. 2.5 becomes -2.5.
        this.value.setDoubleValue(-doubleValue());
    }

    @Override
    public double doubleValue() {
        return value.getDoubleValue();
    }

    public DoubleLiteral duplicate() {
        return new DoubleLiteral(getLocation(), doubleValue());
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
