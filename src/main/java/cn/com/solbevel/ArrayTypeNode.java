/*
 * Represents an indexed read of an array in the expression tree, carrying a flag held in an
 * EnabledFlagNode that also serves as the node's child holder and attribute record. Copying goes
 * through duplicate, which copies both operands and the flag, and both initialize and copyExpr
 * route there. getNamePair extends the base's name path by one element: the constant index when it
 * is known, otherwise a wildcard.
 */
package cn.com.solbevel;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Nullable;

/**
 * Array element access: the array base is the left operand, the index the right one. The flag
 * marks an access into a fixed-size array.
 */
public class ArrayTypeNode extends BinaryNode {

    /**
     * Set by initFields rather than by the constructors shown here; getChildHolder and getInfo
     * both return this same object.
     */
    private EnabledFlagNode indexer;

    public ArrayTypeNode() {
        super();
    }

    public ArrayTypeNode(LocationInfo location, Expression base, ResolvedType index) {
        super(location, base, index);
    }

    @Override
    protected void initFields() {
        this.indexer = new EnabledFlagNode();
    }

    public void enableFlag() {
        indexer.setEnabled(true);
    }

    public boolean isFlagSet() {
        return indexer.isEnabled();
    }

    public ArrayTypeNode duplicate() {
        // Passing this as the location gives the copy the same source position as the original.
        ArrayTypeNode rs = new ArrayTypeNode(this, getLeft().copyExpr(), getRight().copy());
        // Copies the flag so the duplicate keeps the fixed-size marking.
        rs.indexer.setEnabled(isFlagSet());
        copyAttributesTo(rs);
        return rs;
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> v, P p) {
        return v.visit(this, p);
    }

    @Override
    protected String accessText() {
        return getLeft().accessText() + "[]";
    }

    @Override
    @Nullable
    protected Pair<Language, ElementPath> getNamePair() {
        Pair<Language, ElementPath> lp = getLeft().getNamePair();
        if (lp == null)
            return null;
        ElementPath l = lp.getRight();
        // A constant index gives a path ending in that exact element, e.g. a[2] yields the base
        // path plus a name element for 2; otherwise ANY_NAME stands for every element.
        ConstValue ev = getRight().getTypeSet();
        if (ev != null)
            l = ElementPath.append(l, new NameElement(ev));
        else
            l = l.append(ElementPath.ANY_NAME);
        return Pair.of(lp.getLeft(), l);
    }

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
        return indexer;
    }

    @Override
    public AstAttributes getInfo() {
        return indexer;
    }
}
