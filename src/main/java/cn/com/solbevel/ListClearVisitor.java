/*
 * Walks a function's tree, setting each function call's type arguments to null before visiting its
 * children.
 */
package cn.com.solbevel;

import java.util.List;

class ListClearVisitor extends DefaultNodeVisitor<Void, Void> {

    final FunDecl owner;

    ListClearVisitor(FunDecl owner) {
        this.owner = owner;
    }

    @Override
    public Void visit(FunctionCall n, Void arg) {
        n.setTypeArguments((List) null);
        return super.visit(n, arg);
    }

}
