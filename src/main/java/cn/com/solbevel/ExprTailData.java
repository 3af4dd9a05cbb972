/*
 * Pairs a ResolvedType expression with a tail Block. Both are plain references that stay null
 * until set.
 */
package cn.com.solbevel;

public class ExprTailData extends AstAttributes {
    private ResolvedType expr;
    private Block tailNode;

    public ResolvedType getExpr() {
        return expr;
    }

    public void setExpr(ResolvedType expr) {
        this.expr = expr;
    }

    public Block getTailNode() {
        return tailNode;
    }

    public void setTailNode(Block tailNode) {
        this.tailNode = tailNode;
    }
}
