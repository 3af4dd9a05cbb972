/*
 * Integer literal node holding a long in a LongAttribute created by initFields. It reports the
 * long type unless an unresolved type cast overrides it, renders in decimal, and exposes an
 * IntegerConstant to pattern matching. negate rewrites the stored value in place; every copy
 * method builds a new node through duplicate.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * JavaLongLiteral
 */
public class LongLiteral extends LiteralExpression {

    private LongAttribute value;

    public LongLiteral() {
        super();
    }

    public void setValue(LongAttribute value) {
        this.value = value;
    }

    public LongLiteral(LocationInfo scope, long i) {
        super(scope);
        // value must already be non-null here; in this class only initFields or setValue assign
        // it.
        this.value.setValue(i);
    }

    @Override
    protected void initFields() {
        this.value = new LongAttribute();
    }

    public LongAttribute getValue() {
        return value;
    }

    @Override
    public String toText() {
        return Long.toString(longValue());
    }

    @NotNull
    @Override
    public TypeRef computeType(boolean resolve) {
        if (!resolve && hasTypeCast()) {
            return getTypeCast().getFormula();
        }

        return TypeRef.LONG;
    }

    @Override
    public LiteralKind kind() {
        return LiteralKind.LONG;
    }

    @Override
    public Number toNumber() {
        return longValue();
    }

    @Override
    public ConstValue getTypeSet() {
        return new IntegerConstant(longValue());
    }

    @Override
    public void negate() {
        // Negates in place with Java long arithmetic, so 7 becomes -7, while Long.MIN_VALUE
        // overflows and stays unchanged.
        this.value.setValue(-longValue());
    }

    @Override
    public long longValue() {
        return value.getValue();
    }

    public LongLiteral duplicate() {
        // The copy is rebuilt from the location and current value, so it reflects any earlier
        // negate.
        return new LongLiteral(getLocation(), longValue());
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
