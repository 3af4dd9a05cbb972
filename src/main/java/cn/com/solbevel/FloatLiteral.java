/*
 * Represents a float literal whose value lives in a FloatData. The value is exposed as text, a
 * Number and a floating-point constant, and the type is FLOAT unless a cast applies. negate flips
 * the sign in place, and every copy method goes through duplicate.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * JavaFloatLiteral
 */
public class FloatLiteral extends LiteralExpression {

    private FloatData value;

    public FloatLiteral() {
        super();
    }

    public void setValue(FloatData value) {
        this.value = value;
    }

    FloatLiteral(LocationInfo scope, float f) {
        super(scope);
        // Writes into the FloatData rather than assigning one, so value must be non-null here.
        this.value.setFloatValue(f);
    }

    @Override
    protected void initFields() {
        this.value = new FloatData();
    }

    public FloatData getValue() {
        return value;
    }

    @Override
    public String toText() {
        // Float.toString gives, for example, 1.5 for 1.5f, with no suffix.
        return Float.toString(floatValue());
    }

    @NotNull
    @Override
    public TypeRef computeType(boolean resolve) {
        if (!resolve && hasTypeCast()) {
            return getTypeCast().getFormula();
        }

        return TypeRef.FLOAT;
    }

    @Override
    public LiteralKind kind() {
        return LiteralKind.FLOAT;
    }

    @Override
    public Number toNumber() {
        return floatValue();
    }

    @Override
    public ConstValue getTypeSet() {
        return new FloatingPointConstant(floatValue());
    }

    @Override
    public void negate() {
        // Changes this node in place rather than making a new literal; negating 0.0f stores -0.0f.
        this.value.setFloatValue(-floatValue());
    }

    @Override
    public float floatValue() {
        return value.getFloatValue();
    }

    public FloatLiteral duplicate() {
        // Only the location and the float value are passed to the new literal.
        return new FloatLiteral(getLocation(), floatValue());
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
