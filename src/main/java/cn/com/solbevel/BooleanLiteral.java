/*
 * Boolean literal node whose flag lives in a FlagData attribute created by initFields and exposed
 * through getValue and getInfo. It reports the boolean type unless an unresolved type cast
 * overrides it, renders as true or false, converts to 1 or 0, and gives a BooleanConstant to
 * pattern matching. Every copy method builds a fresh node through duplicate.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * JavaBooleanLiteral
 */
public class BooleanLiteral extends LiteralExpression {

    private FlagData value;

    public BooleanLiteral() {
        super();
    }

    public void setValue(FlagData value) {
        this.value = value;
    }

    BooleanLiteral(LocationInfo scope, boolean val) {
        super(scope);
        // value must already be non-null here; in this class only initFields or setValue assign
        // it.
        this.value.setFlag(val);
    }

    @Override
    protected void initFields() {
        this.value = new FlagData();
    }

    public FlagData getValue() {
        return value;
    }

    @Override
    public String toText() {
        return Boolean.toString(booleanValue());
    }

    @NotNull
    @Override
    public TypeRef computeType(boolean resolve) {
        // Without resolution an attached type cast wins, and its formula is returned instead of
        // BOOLEAN.
        if (!resolve && hasTypeCast()) {
            return getTypeCast().getFormula();
        }

        return TypeRef.BOOLEAN;
    }

    @Override
    public LiteralKind kind() {
        return LiteralKind.BOOLEAN;
    }

    @Override
    public Number toNumber() {
        return booleanValue() ? 1 : 0;
    }

    @Override
    public ConstValue getTypeSet() {
        return new BooleanConstant(booleanValue());
    }

    @Override
    public boolean booleanValue() {
        return value.getFlag();
    }

    public BooleanLiteral duplicate() {
        // The copy is built from the location and the current flag value.
        return new BooleanLiteral(getLocation(), booleanValue());
    }

    /* Methods for cloneable */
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
