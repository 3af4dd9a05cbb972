/*
 * Represents a class literal, a type followed by .class. The type expression is held in an
 * ExprData, and the literal's text, constant value and type are all derived from it. Its type is
 * java.lang.Class, looked up in the primary context, unless a cast applies. Each copy operation
 * rebuilds a new literal from the location and the same type expression.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * JavaClassLiteral
 */
public class ClassLiteral extends LiteralExpression {

    /**
     * Assigned a fresh ExprData in initFields, or replaced through setValue.
     */
    private ExprData value;

    public ClassLiteral() {
        super();
    }

    public void setValue(ExprData value) {
        this.value = value;
    }

    ClassLiteral(LocationInfo scope, CompositeNode typeExpr) {
        super(scope);
        // Writes into the existing ExprData rather than assigning one, so value must already be
        // non-null when this line runs.
        this.value.setExpr(typeExpr);
    }

    @Override
    protected void initFields() {
        this.value = new ExprData();
    }

    public ExprData getValue() {
        return value;
    }

    // @formatter:off
    @Override
    public LiteralExpression initialize() { return new ClassLiteral(getLocation(), classValue()); }

    @Override
    public ConstValue getTypeSet() { return new ClassLiteralConstant(classValue().getFormula()); }

    @NotNull @Override
    public TypeRef computeType(boolean resolve) {
      // Without resolving, an explicit type cast takes precedence over the natural Class type.
      if (!resolve && hasTypeCast())
        return getTypeCast().getFormula();
      return TypeRef.of(NameTable.getPrimaryContext().lookupType("java.lang.Class", Language2.JAVA)).getCanonical();
    }

    @Override
    public LiteralKind kind() { return LiteralKind.CLASS; }

    /**
     * For example, a getText of String gives String.class.
     */
    @Override
    public String toText() { return getText() + ".class"; }

    @Override
    public CompositeNode classValue() { return value.getExpr(); }

    /**
     * @return 对应的类型
     */
    @Override
    public TypeRef classType() { return classValue().getFormula(); }

    /**
     * @return 类型对应名字
     */
    @Override
    public String getText() { TypeRef t = classValue().getFormula(); if (classValue().getSymbolScope().usesTypeMapping()) t = t.getCanonical(); return t.getDisplayName(); }

    /* Methods for cloneable */
    @Override
    public AstAttributes getInfo() { return getValue(); }

    /**
     * Like copyNode and copy below, this returns the result of initialize, so every copy path goes
     * through one constructor call.
     */
    @Override
    public Object clone() { return initialize(); }

    @Override
    public ProgramNode copyNode() { return initialize(); }

    @Override
    public ResolvedType copy() { return initialize(); }
    // @formatter:on

}
