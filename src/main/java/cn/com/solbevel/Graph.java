/*
 * Holds a function's basic blocks in creation order and, once finalized, in a random-access list
 * whose ids run consecutively from the entry's id, so id minus root id is a list index. Blocks
 * register through addBlock while buildCount is 0; finalizeOrder drops blocks the last DFS missed,
 * renumbers the rest and locks the list. computeDominators calls it, groups blocks into regions by
 * walking predecessor edges in decreasing DFS post-order, links regions into a tree and merges
 * each parent's set into its children. It also writes the graph as DOT and hands out forward and
 * backward edge views.
 */
package cn.com.solbevel;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.RandomAccess;

public class Graph implements Serializable, Iterable<BasicBlock> {
    private final FunDecl method;
    /**
     * A LinkedList while blocks are added, replaced by an ArrayList in finalizeOrder.
     */
    private List<BasicBlock> blocks;
    /**
     * Id of the first block added, the entry; it stays fixed when ids are renumbered.
     */
    private int rootId;
    /**
     * Counts finalizeOrder calls; zero means the graph is still being built.
     */
    private int buildCount;
    
    public Graph(final FunDecl method) {
        super();
        this.blocks = new LinkedList<BasicBlock>();
        this.buildCount = 0;
        this.method = method;
    }
    
    public FunDecl getMethod() {
        return this.method;
    }
    
    public int getRootId() {
        return this.rootId;
    }
    
    public BasicBlock getEntry() {
        return this.blocks.get(0);
    }
    
    public int getExitId() {
        // The last list position; valid only after finalization, when ids are consecutive.
        assert this.buildCount > 0;
        assert this.blocks.get(this.blocks.size() - 1).getIndex() == this.blocks.size() - 1;
        return this.blocks.size() - 1;
    }
    
    public int size() {
        return this.blocks.size();
    }
    
    public boolean isEmpty() {
        return this.blocks.isEmpty();
    }
    
    public BasicBlock getBlock(final int index) {
        assert this.buildCount > 0;
        assert this.blocks.get(index).computeIndex() == index;
        return this.blocks.get(index);
    }
    
    void addBlock(final BasicBlock m) {
        // Accepted only before finalization, and the first block fixes rootId; later calls add
        // nothing and trip the assert when assertions are on.
        if (this.buildCount <= 0) {
            this.blocks.add(m);
            if (this.blocks.size() == 1) {
                this.rootId = m.getId();
            }
            return;
        }
        assert false;
    }
    
    // Drops blocks the DFS did not reach and renumbers the rest consecutively from the root id.
    void finalizeOrder() {
        assert !this.blocks.isEmpty();
        assert this.blocks.get(0).getId() == this.rootId;
        assert this.blocks.get(0).getPreds().isEmpty();
        int lastId = -1;
        int i = 0;
        final Iterator<BasicBlock> it = this.blocks.iterator();
        while (it.hasNext()) {
            final BasicBlock m = it.next();
            // Ids must rise in list order, which holds because blocks register as they are
            // created.
            assert lastId < m.getId() : "BB " + m.getId() + " created after " + lastId;
            // Blocks the DFS missed are still here even though buildGraph removed them from its
            // own list.
            if (m.getDfsPreNum() == -1) {
                it.remove();
            }
            else {
                lastId = m.getId();
                // With root 10 and ids 10, 11, 12, 13 where 12 is unreached, 13 becomes 12.
                m.setId(this.rootId + i++);
            }
        }
        // Random access keeps getBlock constant time; verifyOrder asserts this.
        this.blocks = new ArrayList<BasicBlock>(this.blocks);
        ++this.buildCount;
        assert this.verifyOrder();
    }
    
    /**
     * Returns true so the whole check can run inside an assert.
     */
    private boolean verifyOrder() {
        assert this.buildCount > 0;
        assert this.blocks instanceof RandomAccess;
        for (int i = 0; i < this.blocks.size(); ++i) {
            final BasicBlock m = this.blocks.get(i);
            assert m.getId() == this.rootId + i : "BB " + m.getId() + " at index " + i + " from root " + this.rootId;
        }
        return true;
    }
    
    int getBuildCount() {
        return this.buildCount;
    }
    
    public void computeDominators() {
        this.finalizeOrder();
        assert this.getEntry().getPreds().isEmpty();
        // Post numbers span 0 to 2n-1 for n reached blocks, so bbs is indexed by post number; slot
        // 0 stays null because 0 is the entry's pre number.
        final int nid = this.size() * 2;
        final BasicBlock[] bbs = new BasicBlock[nid];
        for (final BasicBlock m : this.blocks) {
            bbs[m.getDfsPostNum()] = m;
        }
        assert bbs[0] == null;
        final DomTreeNode[] byNumber = new DomTreeNode[nid];
        final List<DomTreeNode> domRoots = new ArrayList<DomTreeNode>();
        final ArrayList<BasicBlock> workStack = new ArrayList<BasicBlock>();
        final int[] childDomNumbers = new int[nid];
        // Visit blocks in decreasing DFS post-order number.
        for (int k = bbs.length - 1; k >= 0; --k) {
            // The entry, holding the highest post number, opens the first region; each later
            // region starts at a block no earlier region claimed.
            final BasicBlock m2 = bbs[k];
            if (m2 != null) {
                domRoots.add(buildDomRegion(byNumber, bbs, workStack, childDomNumbers, m2));
            }
        }
        for (final BasicBlock m3 : this.blocks) {
            final NodeSet2 doms = m3.getDominators();
            if (doms == null) {
                continue;
            }
            // Each block's postdominator set is built from its region's set before the merge
            // below.
            m3.setPostDominators(new NodeSet2(doms));
        }
        // domRoots is in creation order and a child region is always created after its parent, so
        // a parent has absorbed its own ancestors before it is merged into its children.
        for (final DomTreeNode domRoot : domRoots) {
            for (final DomTreeNode child : domRoot.children) {
                child.state.addNode(domRoot.node);
                child.state.unionWith(domRoot.state);
            }
        }
    }
    
    // Collects every not yet claimed block reaching m backwards; links already claimed regions as parents.
    private static DomTreeNode buildDomRegion(final DomTreeNode[] byNumber, final BasicBlock[] bbs, final ArrayList<BasicBlock> workStack, final int[] childDomNumbers, final BasicBlock m) {
        // m is claimed at once by nulling its bbs slot; byNumber maps every claimed post number to
        // its region node.
        final DomTreeNode root = new DomTreeNode(m);
        boolean leaf = true;
        byNumber[m.getDfsPostNum()] = root;
        bbs[m.getDfsPostNum()] = null;
        // All members of a region share this one set object.
        m.setDominators(root.state);
        workStack.clear();
        workStack.addAll(m.getPreds());
        while (!workStack.isEmpty()) {
            final BasicBlock pred = workStack.remove(workStack.size() - 1);
            // Already claimed: skip empty slots, this region itself and a region already linked to
            // this one, which childDomNumbers records by number; otherwise make this region its
            // child.
            if (bbs[pred.getDfsPostNum()] == null) {
                final DomTreeNode node = byNumber[pred.getDfsPostNum()];
                if (node == null) {
                    continue;
                }
                if (node == root) {
                    continue;
                }
                if (childDomNumbers[node.number] == root.number) {
                    continue;
                }
                node.children.add(root);
                childDomNumbers[node.number] = root.number;
            }
            else {
                // Unclaimed: claim it for this region and keep walking backward through its
                // predecessors.
                bbs[pred.getDfsPostNum()] = null;
                byNumber[pred.getDfsPostNum()] = root;
                leaf = false;
                root.state.addNode(pred);
                pred.setDominators(root.state);
                workStack.addAll(pred.getPreds());
            }
        }
        // m joins its own set only when the region has other members or m has an edge to itself.
        if (!leaf || m.getSuccs().contains(m)) {
            root.state.addNode(m);
        }
        return root;
    }
    
    @Override
    public Iterator<BasicBlock> iterator() {
        return this.blocks.iterator();
    }
    
    public void dumpDot(final PrintStream stream) {
        this.dumpDotNamed(null, stream);
    }
    
    public void dumpDotNamed(final String suffix, final PrintStream stream) {
        String fileName = this.method.getName() + ".dot";
        if (suffix != null) {
            fileName = fileName + "." + suffix;
        }
        stream.println("Writing DOT file \"" + fileName + "\"");
        // The file goes to the working directory under the method name, e.g. suffix ssa gives the
        // method name plus .dot.ssa; any failure is logged, not rethrown.
        try (final PrintStream out = new PrintStream(new FileOutputStream(fileName))) {
            out.println("// EXACT: " + this.method);
            this.printGraph(out);
        }
        catch (Exception e) {
            ProjectLogger.fine("Exception rendering SSA", e);
        }
    }
    
    public void printGraph(final PrintStream stream) {
        NodeFormatter labeler;
        // SSA labels are used once the method is post-processed.
        if (this.method.isPostProcessed()) {
            labeler = new SsaDotLabeler();
        }
        else {
            labeler = new NodeFormatter();
        }
        DotWriter.writeDot(stream, this, labeler);
    }
    
    public OperationGraph<BasicBlock> forwardTraversal() {
        return new ForwardEdgeView(this, this);
    }
    
    public OperationGraph<BasicBlock> reverseTraversal() {
        return new BackwardEdgeView(this, this);
    }
}
