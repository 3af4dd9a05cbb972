/*
 * Attribute record holding one CompositeNode expression, null until set.
 */
package cn.com.solbevel;

public class ExprData extends AstAttributes {
    private CompositeNode expr;

    public CompositeNode getExpr() {
        return expr;
    }

    public void setExpr(CompositeNode expr) {
        this.expr = expr;
    }
}
