/*
 * String literal node whose text lives in a StringAttribute created by initFields. Its type comes
 * from the enclosing module's language unless an unresolved type cast overrides it, and pattern
 * matching sees a StringConst of the text. It offers two length measures: a cached or plain text
 * length, and a length up to the first nul byte derived from the resolved type. Every copy method
 * goes through duplicate, which also copies the node's attributes.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * String字面量。
 */
public class StringLiteral extends LiteralExpression {

    private StringAttribute value;

    public StringLiteral() {
        super();
    }

    public void setValue(StringAttribute value) {
        this.value = value;
    }

    StringLiteral(LocationInfo scope, String text) {
        super(scope);
        // value must already be non-null here; in this class only initFields or setValue assign
        // it.
        this.value.setText(text);
    }

    @Override
    protected void initFields() {
        this.value = new StringAttribute();
    }

    public StringAttribute getValue() {
        return value;
    }

    @Override
    public String toText() {
        return getText();
    }

    @NotNull
    @Override
    public TypeRef computeType(boolean resolve) {
        if (!resolve && hasTypeCast()) {
            return getTypeCast().getFormula();
        }

        return getEnclosingModule().getLanguage().getStringType();
    }

    @Override
    public LiteralKind kind() {
        return LiteralKind.STRING;
    }

    @Override
    public String getText() {
        return value.getText();
    }

    @Override
    public ConstValue getTypeSet() {
        return new StringConst(getText());
    }

    /**
     * 复制字符串节点，并复制其属性。
     *
     * @return 副本
     */
    public StringLiteral duplicate() {
        // This node itself is passed as the location scope, then copyAttributesTo carries over its
        // attributes.
        StringLiteral rs = new StringLiteral(this, getText());
        copyAttributesTo(rs);
        return rs;
    }

    /**
     * 获取字符串的度量长度。
     *
     * @return 缓存的长度；没有缓存时为文本长度，文本为null时为0
     */
    public int lengthOrCached() {
        Integer l = getSerializableAttribute(lengthCache);
        // Lookup order: cached attribute, then text length, then 0 for null text; e.g. text "abc"
        // with no cache gives 3.
        return l != null ? l : getText() != null ? getText().length() : 0;
    }

    /**
     * 获取nul中止的字符串长度。
     * 注意：语义与{@linkplain #lengthOrCached() 长度}不同。
     *
     * @return 字符串（不包含nul字符）长度；无法确定时为-1
     */
    public int nulTerminatedLength() {
        // Uses the resolved type, so an attached cast does not change the result.
        TypeRef t = computeType(true);

        if (getText() != null && (t instanceof ArrayTypeBase || t instanceof PointerTypeRef)) {
            byte[] bytes = getText().getBytes();
            for (int i = 0; i < bytes.length; i++) {
                // Bytes come from the platform default charset and the first zero byte ends the
                // count, e.g. a, b, nul, c gives 2; with no zero byte the character count of the
                // text is returned.
                if (bytes[i] == 0) {
                    return i;
                }
            }
            return getText().length();
        }

        if (t instanceof FixedArrayType) {
            FixedArrayType fixedArrayType = (FixedArrayType)t;
            // Otherwise a fixed array type gives its element count minus one, e.g. 6 elements
            // gives 5; any other case gives -1.
            return fixedArrayType.getNumElements() - 1;
        }

        return -1;
    }

    /**
     * @return 类型信息中记录的索引
     */
    public int stringIndex() {
        return getInfo().getIndex();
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
