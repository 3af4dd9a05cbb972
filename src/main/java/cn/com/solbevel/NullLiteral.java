/*
 * Null literal node: its text is always "null", its constant is the shared NullConstant instance,
 * and its type is the null type unless an unresolved type cast overrides it. It carries a
 * DefaultAttribute from initFields but reads no value from it; duplicate rebuilds from the
 * location alone.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * JavaNullLiteral
 */
public class NullLiteral extends LiteralExpression {

    private DefaultAttribute value;

    public NullLiteral() {
        super();
    }

    public void setValue(DefaultAttribute value) {
        this.value = value;
    }

    /**
     * Unlike the other literal constructors this writes nothing to the attribute, as a null
     * literal has no value to store.
     */
    NullLiteral(LocationInfo scope) {
        super(scope);
    }

    @Override
    protected void initFields() {
        this.value = new DefaultAttribute();
    }

    @Override
    public String toText() {
        return "null";
    }

    @Override
    public ConstValue getTypeSet() {
        return NullConstant.INSTANCE;
    }

    @NotNull
    @Override
    public TypeRef computeType(boolean resolve) {
        if (!resolve && hasTypeCast()) {
            return getTypeCast().getFormula();
        }

        return TypeRef.NULL;
    }

    @Override
    public LiteralKind kind() {
        return LiteralKind.NULL;
    }

    public NullLiteral duplicate() {
        return new NullLiteral(getLocation());
    }

    @Override
    public AstAttributes getInfo() {
        return getValue();
    }

    public DefaultAttribute getValue() {
        return value;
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
