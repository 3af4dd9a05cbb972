/*
 * Adds a wrapped ResolvedType to EmptyDataNode. EmptyWrapperData, which WrapperNode keeps as its
 * info record, inherits this field.
 */
package cn.com.solbevel;

public class ExprWrapper extends EmptyDataNode {
    private ResolvedType wrappedExpr;

    public ResolvedType getWrappedExpr() {
        return wrappedExpr;
    }

    public void setWrappedExpr(ResolvedType wrappedExpr) {
        this.wrappedExpr = wrappedExpr;
    }
}
