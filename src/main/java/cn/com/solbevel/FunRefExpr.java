/*
 * Represents a reference to a function by name; the node has no children, and the name and
 * resolved candidates live in a NamedList. getFunMetas looks the name up in the primary name table
 * and caches the candidates. computeType returns the type cast when one is present and force is
 * false; otherwise it gives a type only when exactly one candidate exists. Copies carry the name
 * and the current candidate list.
 */
package cn.com.solbevel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FunRefExpr extends ResolvedType implements NamedTyped {

    public FunRefExpr() {
        super();
    }

    public void setAttrs(NamedList attrs) {
        this.attrs = attrs;
    }

    public FunRefExpr(LocationInfo scp) {
        super(scp);
    }

    @Override
    protected void initFields() {
        attrs = new NamedList();
    }

    public NamedList initialize() {
        return attrs;
    }

    public FunRefExpr copyExpr() {
        FunRefExpr nuMF = new FunRefExpr(this);
        nuMF.setName(getReferencedName());
        // Passing the current list lets a copy of an already resolved reference skip the lookup;
        // when the list is null, the copy looks the name up again.
        nuMF.attrs.setFunMetas(attrs.getFunMetas());
        copyAttributesTo(nuMF);
        return nuMF;
    }

    /**
     * Returns this expression's type: the type cast if present, else the type of the single resolved function.
     */
    @Override
    @NotNull
    public TypeRef computeType(boolean force) {
        // Example: force=true ignores any type cast. Two candidates give UNKNOWN, and a single
        // candidate gives its erased descriptor.
        if(!force && hasTypeCast())
            return this.getTypeCast().getFormula();
        List<FunctionDescriptor> ccl = attrs.getFunMetas();
        if(ccl == null || ccl.size() != 1) // ambiguous or not yet resolved
            return TypeRef.UNKNOWN;
        FunctionDescriptor cc = ccl.get(0);
        return cc.getErasedDescriptor();
    }


    /**
     * Get the name.
     */
    @Override
    public String getReferencedName() {
        return attrs.getName();
    }

    /**
     * Sets the name.
     */
    public void setName(String name) {
        attrs.setName(name);
        notifyChanged();
    }

    /**
     * Returns the results of the lookup of the function.
     */
    public synchronized List<FunctionDescriptor> getFunMetas() {
        if (attrs.getFunMetas() == null) {
            // A null lookup result leaves the field null, so no change is sent and the lookup is
            // retried on the next call.
            attrs.setFunMetas(NameTable.getPrimaryContext().lookupFuns(getSymbolScope(), getReferencedName()));
            if (attrs.getFunMetas() != null)
                notifyChanged();
        }
        return attrs.getFunMetas();
    }

    @Override
    public Language getTypeNode() {
        return getFirstFunMeta();
    }

    public FunctionDescriptor getFirstFunMeta() {
        // Null when the lookup found nothing or returned an empty list.
        if (getFunMetas() != null && !getFunMetas().isEmpty())
            return getFunMetas().get(0);
        return null;
    }

    @Override
    public ProgramNode getChild(int i) {
        // Leaf node, so every index is out of range.
        throw new IndexOutOfBoundsException(i + "");
    }

    @Override
    public final int getChildCount() {
        return 0;
    }

    @Override
    public int indexOfChild(ProgramNode tree) {
        return -1;
    }

    @Override
    public void replaceChild(ProgramNode a, ProgramNode b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> visitor, P param) {
        return visitor.visit(this, param);
    }

    @Override
    public AstAttributes getInfo() {
        return this.initialize();
    }

    @Override
    public ResolvedType copy() {
        return this.copyExpr();
    }

    private NamedList attrs;

    @Override
    public Object clone() {
        return this.copyExpr();
    }

    @Override
    public ProgramNode copyNode() {
        return this.copyExpr();
    }
}
