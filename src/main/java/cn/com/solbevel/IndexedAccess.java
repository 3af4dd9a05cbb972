/*
 * Represents a subscript access, with the indexed expression on the left of a BinaryNode and the
 * index on the right. Its name pair extends the left side's element path with the constant index,
 * or with a wildcard name when the index is not constant. The EmptyFlagNode field serves as both
 * its child holder and its info. Every copy method copies both operands through duplicate.
 */
package cn.com.solbevel;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Nullable;

/**
 * 下标访问表达式
 */
public class IndexedAccess extends BinaryNode {

    private EmptyFlagNode indexer;

    public IndexedAccess() {
        super();
    }

    public void setIndexer(EmptyFlagNode indexer) {
        this.indexer = indexer;
    }

    public IndexedAccess(LocationInfo location, Expression left, ResolvedType indexer) {
        super(location, left, indexer);
    }

    @Override
    protected void initFields() {
        this.indexer = new EmptyFlagNode();
    }


    public EmptyFlagNode getIndexer() {
        return indexer;
    }

    public IndexedAccess duplicate() {
        // Copies both operands so the new node shares no children with this one, then copies the
        // attributes.
        IndexedAccess rs = new IndexedAccess(this, getLeft().copyExpr(), getRight().copy());
        copyAttributesTo(rs);
        return rs;
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> v, P p) {
        return v.visit(this, p);
    }

    @Override
    protected String accessText() {
        // The index itself is never shown; any subscript prints as [''].
        return getLeft().accessText() + "['']";
    }

    @Override
    @Nullable
    protected Pair<Language, ElementPath> getNamePair() {
        Pair<Language, ElementPath> lp = getLeft().getNamePair();
        // If the left side has no name pair, the subscript has none either.
        if (lp == null)
            return null;
        ElementPath l = lp.getRight();
        // Example: a constant index 2 appends a NameElement for that constant, while a variable
        // index appends ANY_NAME.
        ConstValue ev = getRight().getTypeSet();
        if (ev != null)
            l = ElementPath.append(l, new NameElement(ev));
        else
            l = l.append(ElementPath.ANY_NAME); // 下标不是常量时使用任意名
        return Pair.of(lp.getLeft(), l);
    }

    /* Methods for cloneable */
    @Override
    public BinaryNode initialize() {
        return duplicate();
    }

    @Override
    public Expression copyExpr() {
        return duplicate();
    }

    @Override
    public OperandHolder getChildHolder() {
        return getIndexer();
    }

    @Override
    public AstAttributes getInfo() {
        return getIndexer();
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
