/*
 * Walks a tree checking parent links and child slots, collecting problems as Throwables instead of
 * throwing. Each node is checked against the node it was reached from as the expected parent, then
 * passes itself on to its children. For expressions, visitChildren is replaced so only the type
 * cast, if any, is visited, with the expression as its expected parent.
 */
package cn.com.solbevel;

import java.util.List;

class TreeValidator extends DefaultNodeVisitor {

    final FunDecl owner;

    TreeValidator(FunDecl owner, List exceptions, ProgramNode root) {
        this.owner = owner;
        this.errors = exceptions;
        this.root = root;
    }

    public Object visitNode(ProgramNode n, ProgramNode arg) {
        if (n != null) {
            // The message includes the node's ancestry as described relative to the validator's
            // root.
            if (n.getParent() != arg) {
                errors.add(new Throwable("parent doesn't match\n" + n.describeAncestry(root)));
            }
            // Each null child slot is reported with its index.
            for (int i = 0; i < n.getChildCount(); i++) {
                if (n.getChild(i) == null) {
                    errors.add(new Throwable("child " + i + " is null"));
                }
            }
            n.acceptChildren(this, n);
        } else {
            errors.add(new Throwable("node is null"));
        }
        return null;
    }

    public Object visitNodeWrap(ValueHolderNode ke, ProgramNode arg) {
        return this.visit((FunctionCall) ke, (Object) arg);
    }

    protected Object visitExpr(ResolvedType n, ProgramNode arg) {
        if (n.hasTypeCast()) {
            return n.getTypeCast().accept(this, n);
        }
        return null;
    }

    @Override
    public Object visit(ValueHolderNode n, Object arg) {
        return visitNodeWrap(n, (ProgramNode) arg);
    }

    @Override
    protected Object visitChildren(ResolvedType n, Object arg) {
        return visitExpr(n, (ProgramNode) arg);
    }

    @Override
    public Object visit(ProgramNode n, Object arg) {
        return visitNode(n, (ProgramNode) arg);
    }

    private final List errors;
    private final ProgramNode root;
}
