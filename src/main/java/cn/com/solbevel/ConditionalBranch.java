/*
 * A scope for one side of a binary branch condition. The boolean given at construction picks the
 * THEN or ELSE side, and getKind maps that side to a branch category. equals and hashCode both
 * include the side, so the two sides of one condition stay distinct keys.
 */
package cn.com.solbevel;

public class ConditionalBranch extends NormalScope {

    private final BranchKind kind;

    public ConditionalBranch(BinaryExpr node, boolean b) {
        super(node);
        // true selects THEN, false selects ELSE.
        this.kind = b ? BranchKind.THEN : BranchKind.ELSE;
    }

    public BranchKind getBranchKind() {
        return kind;
    }

    @Override
    public BranchCategory getKind() {
        return kind.flag ? BranchCategory.BRANCH_THEN : BranchCategory.BRANCH_ELSE;
    }

    /**
     * The cast relies on getNode returning the BinaryExpr passed to the constructor, which is the
     * only node this class is built with.
     */
    public ResolvedType getCondition() {
        return ((BinaryExpr) getNode()).initialize();
    }

    @Override
    public String toString() {
        // The kind prints as its flag, "true" or "false".
        return "branch(" + getCondition().toString() + ") " + kind;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConditionalBranch))
            return false;
        ConditionalBranch that = (ConditionalBranch) o;
        // Edges differing only in kind are unequal; hashCode mixes in kind to match.
        if (kind != that.kind)
            return false;

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // When kind is null it adds 0, though the constructor always sets it.
        result = 31 * result + (kind != null ? kind.hashCode() : 0);
        return result;
    }
}
