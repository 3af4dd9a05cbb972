/*
 * Expression node that prefixes a single pointed-to expression with a star, stored in a
 * BindingHolder exposed through initialize and getInfo. Type resolution, naming and target lookup
 * all read that one child: the type unwraps the child's type one level, and the name path gains a
 * wildcard segment. When the node counts as a marker, target lookup passes straight through to the
 * child. setPointedType is the single way the child is stored, so the constructors, replaceChild
 * and addChild share its parent link, length update and change notice.
 */
package cn.com.solbevel;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PointerType extends Expression {
    private BindingHolder pointee;

    public PointerType() {
    }

    public void setPointee(BindingHolder pointee) {
        this.pointee = pointee;
    }

    public PointerType(LocationInfo scope) {
        super(scope);
    }

    public PointerType(LocationInfo scope, Expression kp) {
        super(scope);
        setPointedType(kp);
    }

    @Override
    protected void initFields() {
        this.pointee = new BindingHolder();
    }

    public BindingHolder initialize() {
        return pointee;
    }

    public PointerType copyPointerType() {
        // Passing this as the location and then copying the child with copyExpr gives the copy its
        // own subtree before the attributes are carried over.
        PointerType star = new PointerType(this);
        star.setPointedType(getPointedType().copyExpr());
        copyAttributesTo(star);
        return star;
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> visitorInterface, P p) {
        return visitorInterface.visit(this, p);
    }

    @Override
    protected String accessText() {
        // For a child whose accessText is "p" the result is "*p".
        return new StringBuilder("*").append(getPointedType().accessText()).toString();
    }

    public Expression getPointedType() {
        return initialize().getExpression();
    }

    @Override
    protected Expression resolveOnce() {
        return getPointedType();
    }

    @Override
    @NotNull
    public TypeRef computeType(boolean strict) {
        // In non-strict mode an explicit cast on this node wins over anything derived from the
        // child.
        if (!strict && hasTypeCast()) {
            return getTypeCast().getFormula();
        }
        TypeRef type;
        if (getPointedType().hasTypeCast()) {
            type = getPointedType().getTypeCast().getFormula();
        } else {
            type = getPointedType().computeType(true);
        }

        // Unwraps one level: a child typed as an ArrayTypeBase yields its element type and a
        // DelegatingType yields its target, while any other type, list formulas included, falls
        // back to TypeRef.DEFAULT.
        if (type instanceof DelegatingType) {
            return ((DelegatingType) type).getTarget();
        }
        if (type instanceof ArrayTypeBase) {
            return ((ArrayTypeBase) type).getElement();
        }
        if (type instanceof ListFormula) {
            return TypeRef.DEFAULT;
        }
        return TypeRef.DEFAULT;
    }

    @Override
    @Nullable
    protected Pair<Language, ElementPath> getNamePair() {
        Pair<Language, ElementPath> basePath = getPointedType().getNamePair();
        if (basePath == null) {
            return null;
        }
        // For a child pair (language, path) the result is (language, path followed by WILDCARD); a
        // child with no name pair yields null.
        return Pair.of(basePath.getLeft(), ElementPath.append(basePath.getRight(), ElementPath.WILDCARD));
    }

    @Override
    public Language getTypeNode() {
        return null;
    }

    public void setPointedType(Expression kp) {
        this.pointee.setExpression(kp);
        kp.attachToParent(this);
        // Verbatim nodes keep their length; otherwise it is set to the child's end line.
        if (!isVerbatim()) {
            setLength(kp.getEndLine());
        }
        notifyChanged();
    }

    @Override
    public ProgramNode getChild(int index) {
        switch (index) {
            case 0:
                return getPointedType();
            default:
                throw new IndexOutOfBoundsException(new StringBuilder(String.valueOf(index)).toString());
        }
    }

    @Override
    public final int getChildCount() {
        return 1;
    }

    @Override
    public int indexOfChild(ProgramNode child) {
        if (child == getPointedType()) {
            return 0;
        }
        return -1;
    }

    @Override
    public void replaceChild(ProgramNode old, ProgramNode newChild) {
        if (old != getPointedType()) {
            throw new IllegalArgumentException(old.toString());
        }
        setPointedType((Expression) newChild);
        old.attachToParent(null);
    }

    @Override
    public void addChild(ProgramNode child) {
        // Only valid on a node without a child yet, such as one built by the no-argument or
        // location-only constructor.
        assert getPointedType() == null;
        setPointedType((Expression) child);
    }

    // A pointer is transparent unless the scope flag is set and it is not the left operand of its parent.
    @Override
    public boolean isMarker() {
        if (getSymbolScope().supportsPointers() && (!(getParent() instanceof BinaryNode) || ((BinaryNode) getParent()).getLeft() != this)) {
            return false;
        }
        return true;
    }

    @Override
    protected ProgramNode getTargetNode(boolean flag) {
        // With flag passed on unchanged, a marker resolves to its child's target, otherwise to
        // itself.
        return isMarker() ? getPointedType().getTargetNode(flag) : this;
    }

    @Override
    public AstAttributes getInfo() {
        return initialize();
    }

    @Override
    public Expression copyExpr() {
        return copyPointerType();
    }

    @Override
    public Object clone() {
        return copyPointerType();
    }

    @Override
    public ProgramNode copyNode() {
        return copyPointerType();
    }

    @Override
    public ResolvedType copy() {
        return copyPointerType();
    }
}
