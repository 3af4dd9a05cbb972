/*
 * Per-block state for the Lengauer–Tarjan dominator computation in PathRange. Building the
 * depth-first tree fills the numbers, the parent and preds. A reverse-preorder pass then sets
 * semi, links ancestor and label, and gives each node an idom or a deferred dom.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

// Dominator-tree state for a single block
class DomNode {
    private final BasicBlock block;

    /**
     * Depth-first visit number; start is 0, and semidominator choices compare these numbers.
     */
    private int preorder;

    /**
     * Taken from the same counter as preorder when the visit ends, so an ancestor's two numbers
     * enclose its descendant's.
     */
    private int postorder;

    private DomNode parent;

    /**
     * Null until link runs for this node; eval moves it upward as it compresses paths.
     */
    private DomNode ancestor;

    private DomNode label;

    private DomNode semi;

    private DomNode idom;

    /**
     * Node whose idom this one copies in the final pass.
     */
    private DomNode dom;

    /**
     * Nodes whose semidominator is this node; emptied after this node has served as a parent.
     */
    private Collection<DomNode> bucket = new ArrayList<>();

    /**
     * A set, because the depth-first scan can report the same predecessor more than once.
     */
    private Collection<DomNode> preds = new HashSet<>();

    DomNode(final BasicBlock block) {
        this.block = block;
    }

    /**
     * Requires ancestor to be set. It compresses the path recursively, pointing ancestor at its
     * grandparent and keeping as label the node whose semidominator has the lowest preorder. A
     * node whose ancestor is a forest root returns its label unchanged.
     */
    public DomNode eval() {
        if (ancestor.ancestor != null) {
            final DomNode ancestorLabel = ancestor.eval();
            ancestor = ancestor.ancestor;
            if (ancestorLabel.semi.preorder < label.semi.preorder) {
                label = ancestorLabel;
            }
        }
        return label;
    }

    public BasicBlock getBlock() {
        return block;
    }

    public int getPreorder() {
        return preorder;
    }

    public void setPreorder(final int preorderNumber) {
        this.preorder = preorderNumber;
    }

    public int getPostorder() {
        return postorder;
    }

    public void setPostorder(final int postorderNumber) {
        this.postorder = postorderNumber;
    }

    public DomNode getParent() {
        return parent;
    }

    public void setParent(final DomNode parent) {
        this.parent = parent;
    }

    public DomNode getAncestor() {
        return ancestor;
    }

    public void setAncestor(final DomNode ancestor) {
        this.ancestor = ancestor;
    }

    public DomNode getLabel() {
        return label;
    }

    public void setLabel(final DomNode label) {
        this.label = label;
    }

    public DomNode getSemi() {
        return semi;
    }

    public void setSemi(final DomNode semi) {
        this.semi = semi;
    }

    public DomNode getIdom() {
        return idom;
    }

    public void setIdom(final DomNode idom) {
        this.idom = idom;
    }

    public DomNode getDom() {
        return dom;
    }

    public void setDom(final DomNode dom) {
        this.dom = dom;
    }

    public Collection<DomNode> getBucket() {
        return bucket;
    }

    public void setBucket(final Collection<DomNode> bucket) {
        this.bucket = bucket;
    }

    public Collection<DomNode> getPreds() {
        return preds;
    }

    public void setPreds(final Collection<DomNode> preds) {
        this.preds = preds;
    }
}
