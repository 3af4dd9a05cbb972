/*
 * Walks a tree, clearing each statement's basic-block link before visiting its children.
 */
package cn.com.solbevel;

class ModuleClearVisitor extends DefaultNodeVisitor<Void, Void> {

    final FunDecl owner;

    ModuleClearVisitor(FunDecl owner) {
        this.owner = owner;
    }

    @Override
    public Void visit(Statement n, Void arg) {
        n.setBasicBlock((BasicBlock) null);
        return super.visit(n, arg);
    }
}
