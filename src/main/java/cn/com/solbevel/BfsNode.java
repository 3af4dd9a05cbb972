/*
 * Search record for one block in PathRange's cheapest-path search: the block, the record it was
 * reached from, and its cost, where -1 means not yet reached.
 */
package cn.com.solbevel;

class BfsNode {
    final BasicBlock node;

    BfsNode parent;

    int depth = -1;

    BfsNode(final BasicBlock node) {
        this.node = node;
    }

    @Override
    public String toString() {
        return node.getId() + "." + depth + " from " + (parent != null ? parent.node.getId() : "null");
    }
}
