/*
 * Walks a function's tree and gives each node an index into the owner's node list, reporting
 * whether any index was assigned or changed.
 */
package cn.com.solbevel;

import java.util.List;

class NodeIdAssigner extends DefaultNodeVisitor {

    final FunDecl owner;

    NodeIdAssigner(FunDecl owner) {
        this.owner = owner;
    }

    public Boolean visitAssignIds(ProgramNode n, Void arg) {
        List<ProgramNode> nodes = owner.attrs.getNodes();
        // Ids are list positions. Example: with 5 nodes listed, an unassigned node (id -1) gets id
        // 5 and is appended. A node whose id points at another node is appended again, and its old
        // slot is left as it is.
        int id = n.getInfo().getIndex();
        if (id < 0) {
            n.getInfo().setIndex(nodes.size());
            nodes.add(n);
            changed = true;
        } else if (nodes.get(id) != n) {
            assert false : "Node IDs out of sync. Did you move nodes from one FunDecl to another?";
            n.getInfo().setIndex(nodes.size());
            nodes.add(n);
            changed = true;
        }

        super.visit(n, arg);
        return changed;
    }

    public Boolean visitAssignIdsWrap(ValueHolderNode ke, Void arg) {
        return (Boolean) this.visit((FunctionCall) ke, (Object) arg);
    }

    /**
     * Once any id changes, this stays true for the rest of the visitor's life.
     */
    private boolean changed = false;

    @Override
    public Object visit(ValueHolderNode n, Object arg) {
        return this.visitAssignIdsWrap(n, (Void) arg);
    }

    @Override
    public Object visit(ProgramNode n, Object arg) {
        return this.visitAssignIds(n, (Void) arg);
    }
}
