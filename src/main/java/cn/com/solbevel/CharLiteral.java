/*
 * Character literal node holding its char in a CharData attribute created by initFields. It
 * reports the char type unless an unresolved type cast overrides it, renders the single character
 * as text, and converts to its numeric code. Every copy method goes through duplicate, which
 * rebuilds the node from its location and character.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * JavaCharLiteral
 */
public class CharLiteral extends LiteralExpression {

    private CharData value;

    public CharLiteral() {
        super();
    }

    public void setValue(CharData value) {
        this.value = value;
    }

    CharLiteral(LocationInfo scope, char charValue) {
        super(scope);
        // value must already be non-null here; in this class only initFields or setValue assign
        // it.
        this.value.setCharValue(charValue);
    }

    @Override
    protected void initFields() {
        this.value = new CharData();
    }

    public CharData getValue() {
        return value;
    }

    @Override
    public String toText() {
        return Character.toString(charValue());
    }

    @NotNull
    @Override
    public TypeRef computeType(boolean resolve) {
        if (!resolve && hasTypeCast()) {
            return getTypeCast().getFormula();
        }

        return TypeRef.CHAR;
    }

    @Override
    public LiteralKind kind() {
        return LiteralKind.CHAR;
    }

    @Override
    public Number toNumber() {
        // Widens to the code value, e.g. 'A' becomes 65.
        return (int) charValue();
    }

    @Override
    public ConstValue getTypeSet() {
        // Pattern matching sees an IntegerConstant of the code value, not a character constant.
        return new IntegerConstant(charValue());
    }

    @Override
    public char charValue() {
        return value.getCharValue();
    }

    public CharLiteral duplicate() {
        return new CharLiteral(getLocation(), charValue());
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
