/*
 * Pairs a taint node with the element list kept by TaintPath, and answers depth and accept from
 * the node.
 */
package cn.com.solbevel;

/**
 * A taint path that ends at a sink node.
 */
class FlowNodeRef extends TaintPath {

    private final TaintNode node;

    public FlowNodeRef(TaintNode node, ElementList list) {
        super(list);
        this.node = node;
    }

    public int depth() {
        return node.depth();
    }

    /**
     * The path leads to its sink node itself.
     */
    public TaintNode accept(TaintModel model) {
        // The model is not used.
        return node;
    }
}
