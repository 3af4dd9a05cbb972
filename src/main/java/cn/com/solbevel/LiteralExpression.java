/*
 * Base class of literal nodes. Static factories create each concrete literal in a scope. The typed
 * accessors throw UnsupportedOperationException unless a subclass of the matching kind overrides
 * them. The three copy methods all delegate to initialize. Literals are leaves, so the child
 * methods are final and report no children.
 */
package cn.com.solbevel;

/**
 * "常量"节点。
 * 对应直接出现在源码中的literal。
 */
public abstract class LiteralExpression extends ResolvedType {

    // 文本的长度。
    public static final SerialTagged<Integer> lengthCache = new SerialTagged<>(Marker.STRING_LENGTH);

    public LiteralExpression() {
        super();
    }

    /**
     * Returns a fresh literal with the same value; copy, clone and copyNode below all route
     * through it, so each subclass defines copying here.
     */
    public abstract LiteralExpression initialize();

    /**
     * Left abstract with a ConstValue result, so every concrete literal must supply its own
     * constant.
     */
    @Override
    public abstract ConstValue getTypeSet();

    /**
     * The factory methods below use this constructor; each literal is placed in the given scope.
     */
    LiteralExpression(LocationInfo scope) {
        super(scope);
    }

    /**
     * Each factory returns the concrete subtype, so callers can use its typed accessor without a
     * cast.
     */
    public static StringLiteral ofString(LocationInfo scope, String val) {
        return new StringLiteral(scope, val);
    }

    public static CharLiteral ofChar(LocationInfo scope, char val) {
        return new CharLiteral(scope, val);
    }

    public static BooleanLiteral ofBoolean(LocationInfo scope, boolean val) {
        return new BooleanLiteral(scope, val);
    }

    public static IntLiteral ofInt(LocationInfo scope, int val) {
        return new IntLiteral(scope, val);
    }

    public static LongLiteral ofLong(LocationInfo scope, long val) {
        return new LongLiteral(scope, val);
    }

    public static FloatLiteral ofFloat(LocationInfo scope, float val) {
        return new FloatLiteral(scope, val);
    }

    public static DoubleLiteral ofDouble(LocationInfo scope, double val) {
        return new DoubleLiteral(scope, val);
    }

    public static NullLiteral ofNull(LocationInfo scope) {
        return new NullLiteral(scope);
    }

    public static ClassLiteral ofClass(LocationInfo scope, CompositeNode typeExpr) {
        return new ClassLiteral(scope, typeExpr);
    }

    /**
     * @return 常量的文字表示
     */
    public abstract String toText();

    @Override
    public <P, R> R accept(NodeVisitor<P, R> v, P param) {
        // Calls the visitor overload chosen for the static type LiteralExpression, so a visitor
        // receives every literal kind through that one visit method.
        return v.visit(this, param);
    }

    public abstract LiteralKind kind();

    /**
     * The value of each kind: only the literal of that kind answers, the others throw.
     */
    public String getText() {
        // The message is the receiver's kind name, so the exception shows which kind was asked for
        // a value it does not hold.
        throw new UnsupportedOperationException(kind().name());
    }

    public char charValue() {
        throw new UnsupportedOperationException(kind().name());
    }

    public boolean booleanValue() {
        throw new UnsupportedOperationException(kind().name());
    }

    public int intValue() {
        throw new UnsupportedOperationException(kind().name());
    }

    public long longValue() {
        throw new UnsupportedOperationException(kind().name());
    }

    public float floatValue() {
        throw new UnsupportedOperationException(kind().name());
    }

    public double doubleValue() {
        throw new UnsupportedOperationException(kind().name());
    }

    public CompositeNode classValue() {
        throw new UnsupportedOperationException(kind().name());
    }

    public TypeRef classType() {
        throw new UnsupportedOperationException(kind().name());
    }

    /**
     * @return 相应的数值，或null
     */
    public Number toNumber() {
        // Non-numeric literals keep this null, so callers must check before unboxing.
        return null;
    }

    /**
     * 对数值字面量取负。
     */
    public void negate() {
        // No literal can be negated unless its subclass overrides this.
        throw new UnsupportedOperationException();
    }

    // 字面量没有子节点。

    @Override
    public final ProgramNode getChild(int i) {
        // Every index is out of range, 0 included, because the child count is always 0; the final
        // modifiers stop subclasses from adding children.
        throw new IndexOutOfBoundsException(Integer.toString(i));
    }

    @Override
    public final int getChildCount() {
        return 0;
    }

    @Override
    public final int indexOfChild(ProgramNode child) {
        // Returns -1 for every argument, null included, because no node is a child of a literal.
        return -1;
    }

    @Override
    public void replaceChild(ProgramNode o, ProgramNode n) {
        // Unlike the three methods above this one is not final, but here it rejects every
        // replacement.
        throw new UnsupportedOperationException();
    }

    /**
     * Kept in step with clone and copyNode so all three give the same kind of copy.
     */
    @Override
    public ResolvedType copy() {
        return initialize();
    }

    /* Methods for cloneable */
    @Override
    public Object clone() {
        // Returns a fresh literal from initialize instead of calling super.clone, so no
        // CloneNotSupportedException can arise.
        return initialize();
    }

    @Override
    public ProgramNode copyNode() {
        return initialize();
    }

}
