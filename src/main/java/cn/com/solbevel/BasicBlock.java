/*
 * Builds and holds the control-flow graph of one function: each block is an inclusive statement
 * range inside one region Block, with predecessor and successor lists kept in step on both ends.
 * buildGraph first collects jump targets and creates an empty entry block. It then lets
 * buildRegion split the body recursively at branches, loops, nested blocks, exits and jump
 * targets, and afterwards adds the jump edges. A DFS from the entry then numbers the blocks, moves
 * unreached ones into a list stored on the function, and predecessors are sorted by id. Blocks
 * also carry flags, DFS numbers, dominator sets filled in by Graph, and per-variable phi maps that
 * exist only between initDfs and clearAll.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ordered by id through compareTo; iterating a block yields its statements in range order.
 */
public final class BasicBlock implements Serializable, Comparable, Iterable<Statement> {
    /**
     * Shared by every graph, so ids keep rising across functions; computeIndex subtracts the
     * graph's root id to turn an id into a position.
     */
    private static AtomicInteger nextId;
    private List<BasicBlock> preds;
    private List<BasicBlock> succs;
    /**
     * Null until initDfs and again after clearAll, so the phi methods only work in between;
     * LinkedHashMap keeps insertion order for the key and value views.
     */
    private Map<VariableDeclaration, PhiNode> phiByVar;
    private Map<ValueSlot, PhiNode> phiByReg;
    Block region;
    /**
     * Inclusive range in region; both are -1 while the block holds no statements, and a block can
     * also be empty with start one past end, as after a trailing exit.
     */
    int startIndex;
    int endIndex;
    private final Graph graph;
    private int id;
    /**
     * Stays NONE unless buildRegion sees a return, jump, exception or non-returning call end the
     * block, or closes the last block of a region as NORMAL.
     */
    private ExitType exitType;
    /**
     * For a jump, the nearest Block enclosing both the jump's region and its target; for NORMAL,
     * the region's enclosing body.
     */
    private Block exitRegion;
    /**
     * Set by Graph.computeDominators to the set object of the region the block was claimed into;
     * every block of that region holds the same object.
     */
    private NodeSet2 dominators;
    private NodeSet2 postDominators;
    private BasicBlock dfsParent;
    /**
     * -1 marks a block the last DFS did not reach; pre and post numbers come from one counter, so
     * n reached blocks use 0 to 2n-1 between them.
     */
    private int dfsPreNum;
    private int dfsPostNum;
    BasicBlock idom;
    /**
     * Transient scratch fields, not serialized, and nulled by clearDfs.
     */
    transient BasicBlock semi;
    transient BasicBlock ufParent;
    transient BasicBlock label;
    transient BasicBlock pendingIdom;
    transient Set<BasicBlock> bucket;
    transient Set<BasicBlock> domChildren;
    transient Set<BasicBlock> liveIns;
    /**
     * Bit set holding VISITED, LEADER and MARKED at bits 0, 1 and 2.
     */
    private int flags;
    private static final int VISITED = 0;
    private static final int LEADER = 1;
    private static final int MARKED = 2;
    public static final PlainTagged<ArrayList<BasicBlock>> unreachableKey;
    private static DefaultNodeVisitor<BoolHolder, Object> noReturnVisitor;
    
    /**
     * Adds itself to list and to the graph at creation, so both orders follow creation order; the
     * id comes from the shared counter.
     */
    private BasicBlock(final Block region, final Graph graph, final List<BasicBlock> list) {
        super();
        this.exitType = ExitType.NONE;
        this.flags = 0;
        list.add(this);
        this.preds = new ArrayList<>();
        this.succs = new ArrayList<>();
        this.region = region;
        this.startIndex = -1;
        this.endIndex = -1;
        this.id = BasicBlock.nextId.getAndIncrement();
        this.graph = graph;
        graph.addBlock(this);
    }
    
    /**
     * Used only by createEntry and leaves graph, region, id and the edge lists unset.
     */
    private BasicBlock() {
        super();
        this.exitType = ExitType.NONE;
        this.flags = 0;
        this.graph = null;
    }
    
    static BasicBlock createEntry() {
        final BasicBlock bb = new BasicBlock();
        bb.setVisited(true);
        return bb;
    }
    
    public Graph getGraph() {
        return this.graph;
    }
    
    public Block getRegion() {
        return this.region;
    }
    
    public int getStartIndex() {
        return this.startIndex;
    }
    
    public int getEndIndex() {
        return this.endIndex;
    }
    
    public Statement getFirstInsn() {
        // Null for an empty range, whether both indices are -1 or start is past end.
        if (this.startIndex >= 0 && this.startIndex <= this.endIndex) {
            assert this.startIndex < this.region.getStatementCount() : String.valueOf(this.startIndex) + "/" + this.endIndex + " of " + this.region.getStatementCount();
            return this.region.getStatement(this.startIndex);
        }
        return null;
    }
    
    public Statement getLastInsn() {
        if (this.startIndex <= this.endIndex && this.endIndex >= 0) {
            return this.region.getStatement(this.endIndex);
        }
        return null;
    }
    
    public int getInsnCount() {
        // With start 3 and end 5 this gives 3; a block left with start one past end gives 0.
        return (this.startIndex < 0) ? 0 : (this.endIndex - this.startIndex + 1);
    }
    
    public Statement getInsn(final int i) {
        // i counts from startIndex: with start 4, getInsn(1) reads region statement 5.
        final int index = this.startIndex + i;
        if (i < 0 || index > this.endIndex) {
            throw new IndexOutOfBoundsException();
        }
        return this.region.getStatement(index);
    }
    
    @Override
    public Iterator<Statement> iterator() {
        return new InsnIterator(this);
    }
    
    public Iterator<Statement> reverseIterator() {
        return new ReverseInsnIterator(this);
    }
    
    public int getId() {
        return this.id;
    }
    
    public int getIndex() {
        return this.computeIndex();
    }
    
    public int computeIndex() {
        // Equals the block's position in the graph only after Graph.finalizeOrder has renumbered
        // ids consecutively from the root id.
        return this.id - this.graph.getRootId();
    }
    
    public List<BasicBlock> getPreds() {
        return this.preds;
    }
    
    public List<BasicBlock> getSuccs() {
        return this.succs;
    }
    
    public int getPredIndex(final int ix) {
        // Position of this block among the predecessors of its ix-th successor; indexOf gives the
        // first match for duplicate edges and -1 if the edge is gone.
        return this.succs.get(ix).preds.indexOf(this);
    }
    
    public int getSuccIndex(final int ix) {
        // Position of this block among the successors of its ix-th predecessor, with the same
        // indexOf rules.
        return this.preds.get(ix).succs.indexOf(this);
    }
    
    public NodeSet2 getDominators() {
        return this.dominators;
    }
    
    void setDominators(final NodeSet2 dom) {
        this.dominators = dom;
    }
    
    public boolean hasDominator(final BasicBlock m) {
        return this.dominators.contains(m);
    }
    
    public int getDominatorCount() {
        return this.dominators.size();
    }
    
    public NodeSet2 getPostDominators() {
        return this.postDominators;
    }
    
    public void setPostDominators(final NodeSet2 pdom) {
        this.postDominators = pdom;
    }
    
    public int getPostDominatorCount() {
        return this.postDominators.size();
    }
    
    public void setLeader(final boolean leader) {
        // buildRegion sets this on the block that follows an exit statement.
        this.setFlag(1, leader);
    }
    
    public boolean isLeader() {
        return this.hasFlag(1);
    }
    
    public void setVisited(final boolean visited) {
        this.setFlag(0, visited);
    }
    
    public boolean isVisited() {
        return this.hasFlag(0);
    }
    
    public void setMarked(final boolean marked) {
        this.setFlag(2, marked);
    }
    
    public boolean isMarked() {
        return this.hasFlag(2);
    }
    
    private void setFlag(final int bit, final boolean value) {
        this.flags = cn.com.solbevel.util.NumberUtils.setBit(this.flags, bit, value);
    }
    
    private boolean hasFlag(final int bit) {
        return cn.com.solbevel.util.NumberUtils.testBit(this.flags, bit);
    }
    
    public boolean hasExitType() {
        return this.exitType != ExitType.NONE;
    }
    
    public ExitType getExitType() {
        return this.exitType;
    }
    
    public Block getExitRegion() {
        return this.exitRegion;
    }
    
    private void addPred(final BasicBlock m) {
        // Prepends on both sides, so the newest edge comes first in each list; buildGraph later
        // re-sorts predecessors by id, but successors keep this reverse order.
        this.preds.add(0, m);
        m.succs.add(0, this);
    }
    
    private void addSucc(final BasicBlock m) {
        this.succs.add(0, m);
        m.preds.add(0, this);
    }
    
    // Detaches this block from every successor that was reached by the DFS.
    private void removeUnreachableSuccs() {
        // Called on a block the DFS missed, so reached blocks keep no predecessor from unreached
        // code; edges to other unreached blocks stay, and the inner loop removes every duplicate
        // copy.
        final Iterator<BasicBlock> it = this.succs.iterator();
        while (it.hasNext()) {
            final BasicBlock m = it.next();
            if (m.getDfsPreNum() != -1) {
                while (m.preds.remove(this)) {}
                it.remove();
            }
        }
    }
    
    void removeEdge(final BasicBlock m) {
        // Removes all copies of the edge from both lists; a missing edge changes nothing.
        while (this.succs.remove(m)) {}
        while (m.preds.remove(this)) {}
    }
    
    void removeLastInsn() {
        // Shrinks the range from the end; once it is empty both indices return to -1, so counts
        // and iterators treat the block as empty.
        assert this.startIndex <= this.endIndex : "start = " + this.startIndex + ", end = " + this.endIndex;
        --this.endIndex;
        if (this.startIndex > this.endIndex) {
            this.startIndex = -1;
            this.endIndex = -1;
        }
    }
    
    private void setStartIndex(final int startIndex) {
        this.startIndex = startIndex;
    }
    
    private void setEndIndex(final int endIndex) {
        this.endIndex = endIndex;
    }
    
    public void addPhi(final VariableDeclaration var) {
        // The phi is sized by the current predecessor count, so edges should be final first; an
        // existing phi for the same variable is replaced.
        this.phiByVar.put(var, new PhiNode(this, var, this.preds.size()));
    }
    
    public void addPhiForReg(final ValueSlot reg) {
        this.phiByReg.put(reg, new PhiNode(this, reg, this.preds.size()));
    }
    
    public boolean hasPhi(final VariableDeclaration var) {
        return this.phiByVar.containsKey(var);
    }
    
    public boolean hasPhiForReg(final ValueSlot reg) {
        return this.phiByReg.containsKey(reg);
    }
    
    public PhiNode getPhi(final VariableDeclaration var) {
        return this.phiByVar.get(var);
    }
    
    public PhiNode getPhiForReg(final ValueSlot reg) {
        return this.phiByReg.get(reg);
    }
    
    public Set<VariableDeclaration> getPhiVars() {
        // Live key view of the map in insertion order, not a snapshot.
        return this.phiByVar.keySet();
    }
    
    public Set<ValueSlot> getRegPhiRegs() {
        return this.phiByReg.keySet();
    }
    
    public Collection<PhiNode> getPhis() {
        return this.phiByVar.values();
    }
    
    public Collection<PhiNode> getRegPhis() {
        return this.phiByReg.values();
    }
    
    Map<VariableDeclaration, PhiNode> getPhiMap() {
        return this.phiByVar;
    }
    
    Map<ValueSlot, PhiNode> getRegPhiMap() {
        return this.phiByReg;
    }
    
    private BasicBlock split(final int index, final List<BasicBlock> list) {
        // Ends this block just before index and starts a new block there in the same region,
        // linked by a fall-through edge; a block from 3 split at 5 keeps 3..4 and the new one
        // starts at 5, its end set later by the caller. Splitting at the first index returns this
        // block, and existing successors stay on this block.
        if (index == this.startIndex) {
            return this;
        }
        final BasicBlock bb = new BasicBlock(this.region, this.graph, list);
        this.endIndex = index - 1;
        bb.startIndex = index;
        bb.addPred(this);
        return bb;
    }
    
    void setId(final int id) {
        this.id = id;
    }
    
    @Override
    public String toString() {
        final Statement first = this.getFirstInsn();
        return "bb " + this.id + ((first != null) ? (" @ " + first.getLocation().getShortLocation()) : "");
    }
    
    public void dump() {
        Console.STDOUT.println("Basic block " + this.id + " (leader:" + this.isLeader() + ")");
        Console.STDOUT.println("  DFS numbers " + this.dfsPreNum + "/" + this.dfsPostNum);
        Console.STDOUT.println("  Starts at " + this.getStartIndex());
        Console.STDOUT.println("  Ends at " + this.getEndIndex());
        Console.STDOUT.print("  Preds: ");
        final Iterator<BasicBlock> iterator = this.preds.iterator();
        while (iterator.hasNext()) {
            final BasicBlock p = iterator.next();
            Console.STDOUT.print(p.id);
            if (iterator.hasNext()) {
                Console.STDOUT.print(", ");
            }
        }
        Console.STDOUT.println();
        Console.STDOUT.print("  Succs: ");
        final Iterator<BasicBlock> succIterator = this.succs.iterator();
        while (succIterator.hasNext()) {
            final BasicBlock s = succIterator.next();
            Console.STDOUT.print(s.id);
            if (succIterator.hasNext()) {
                Console.STDOUT.print(", ");
            }
        }
        Console.STDOUT.println();
        final Iterator<Statement> insnIterator = this.iterator();
        while (insnIterator.hasNext()) {
            final Statement insn = insnIterator.next();
            Console.STDOUT.println("   - " + insn);
        }
    }
    
    public static void dumpAll(final List<BasicBlock> blocks) {
        for (final BasicBlock bb : blocks) {
            bb.dump();
        }
    }
    
    public static void dumpDot(final List<BasicBlock> blocks) {
        // Prints the DFS spanning tree from dfsParent links as DOT edges from each parent to its
        // children.
        final KeyedMap tree = new KeyedMap<>();
        for (final BasicBlock b : blocks) {
            if (b.dfsParent != null) {
                tree.put(b.dfsParent, b);
            }
        }
        Console.STDOUT.println("digraph dfs {");
        for (final BasicBlock bb : (Set<BasicBlock>) tree.keySet()) {
            final List kids = tree.get(bb);
            Console.STDOUT.print("  " + bb.getId() + " -> {");
            for (final BasicBlock kb : (List<BasicBlock>) kids) {
                Console.STDOUT.print(kb.getId() + " ");
            }
            Console.STDOUT.println("}");
        }
        Console.STDOUT.println("}");
    }
    
    public static List<BasicBlock> buildGraph(final FunDecl fun) {
        // Maps each jump target statement to the jumps that reach it, filled by JumpCollector.
        final Map<Statement, Set<LabelNode>> targets = new LinkedHashMap<>();
        final List<BasicBlock> list = new LinkedList<>();
        fun.accept(new JumpCollector(targets), null);
        final Graph graph = new Graph(fun);
        // The entry holds no statements and has one edge to the first body block; being created
        // first makes it list.get(0) and sets the graph's root id.
        final BasicBlock entry = new BasicBlock(fun.getReturnType(), graph, list);
        final BasicBlock first = new BasicBlock(fun.getReturnType(), graph, list);
        entry.addSucc(first);
        buildRegion(fun.getReturnType(), first, graph, list, targets);
        // Overrides the mapping buildRegion gave the body block, so the body itself resolves to
        // the entry block.
        fun.getReturnType().setBasicBlock(entry);
        // Link every jump to the block that starts at its target.
        for (final Statement target : targets.keySet()) {
            // buildRegion split at every target statement, so the target starts its block; a Block
            // target maps to the first block of its own region.
            final BasicBlock m = target.getBasicBlock();
            assert m != null;
            assert target instanceof Block || target == m.getFirstInsn();
            for (final LabelNode jsrc : targets.get(target)) {
                // addPred prepends; sortPreds later puts these in id order.
                m.addPred(jsrc.getBasicBlock());
            }
        }
        final ArrayList<BasicBlock> unreachables = new ArrayList<>();
        // The list is stored before it is filled; computeDominatorTree appends the unreached
        // blocks to this same object.
        fun.setObjectAttribute(BasicBlock.unreachableKey, unreachables);
        computeDominatorTree(list, unreachables);
        sortPreds(list);
        return list;
    }
    
    private static void sortPreds(final List<BasicBlock> list) {
        // Replaces each predecessor list with a new one in ascending id order via compareTo;
        // successors are left as built.
        for (final BasicBlock b : list) {
            final BasicBlock[] copy = b.preds.toArray(new BasicBlock[b.preds.size()]);
            Arrays.sort(copy);
            b.preds = new ArrayList<BasicBlock>(Arrays.asList(copy));
        }
    }
    
    public int compareIds(final BasicBlock m) {
        // Negative, zero or positive as this id is below, equal to or above m's.
        return this.id - m.id;
    }
    
    // Numbers the blocks by DFS from the entry and moves blocks not reached into out.
    static void computeDominatorTree(final List<BasicBlock> list, final List<BasicBlock> out) {
        assert out != null;
        // The entry must be first in the list, as buildGraph arranges.
        final BasicBlock entryBlock = list.get(0);
        for (final BasicBlock b : list) {
            // Resetting to -1 first is what lets the DFS and the removal loop tell reached from
            // unreached blocks.
            b.dfsPreNum = -1;
            b.dfsPostNum = -1;
        }
        // Follows successor edges; the count it returns is not used here.
        dfs(entryBlock, true);
        final Iterator<BasicBlock> it = list.iterator();
        while (it.hasNext()) {
            final BasicBlock m = it.next();
            if (m.getDfsPreNum() == -1) {
                // Each unreached block leaves the list, drops its edges into reached blocks, loses
                // its scratch and phi state and is marked visited.
                it.remove();
                m.removeUnreachableSuccs();
                out.add(m);
                m.clearAll();
                m.setVisited(true);
            }
        }
    }
    
    // Splits the statements of block into basic blocks starting at m; returns the last block built.
    private static BasicBlock buildRegion(final Block block, BasicBlock m, final Graph graph, final List<BasicBlock> list, final Map<Statement, Set<LabelNode>> targets) {
        // A missing region returns the incoming block unchanged, so callers always get a block to
        // link from.
        if (block == null) {
            return m;
        }
        block.setBasicBlock(m);
        final int len = block.getStatementCount();
        // An empty region leaves m without a range, so it stays an empty block.
        if (len == 0) {
            return m;
        }
        for (int i = 0; i < len; ++i) {
            final Statement insn = block.getStatement(i);
            // A fresh block starts at the first statement it meets; otherwise a statement some
            // jump targets begins a new block so the jump lands on its first statement.
            if (m.getStartIndex() == -1) {
                m.setStartIndex(i);
            }
            else {
                final Set<LabelNode> intoMap = targets.get(insn);
                if (intoMap != null) {
                    m = m.split(i, list);
                }
            }
            insn.setBasicBlock(m);
            if (insn instanceof PairNode) {
                // A PairNode ends m and branches to a then-block and, if a third part exists, an
                // else-block, both falling into next; without it m links straight to next and
                // elseBlock is left without edges, so the DFS later drops it. Because addSucc
                // prepends, m's successors read [else, then] or [next, then].
                final PairNode n = (PairNode)insn;
                m.setEndIndex(i);
                final BasicBlock thenBlock = new BasicBlock(n.getSecond(), graph, list);
                final BasicBlock elseBlock = new BasicBlock(n.getThird(), graph, list);
                final BasicBlock next = new BasicBlock(block, graph, list);
                next.setStartIndex(i + 1);
                m.addSucc(thenBlock);
                final BasicBlock thenEnd = buildRegion(n.getSecond(), thenBlock, graph, list, targets);
                if (thenEnd != null) {
                    thenEnd.addSucc(next);
                }
                if (n.getThird() != null) {
                    m.addSucc(elseBlock);
                    final BasicBlock elseEnd = buildRegion(n.getThird(), elseBlock, graph, list, targets);
                    if (elseEnd != null) {
                        elseEnd.addSucc(next);
                    }
                }
                else {
                    m.addSucc(next);
                }
                m = next;
            }
            else if (insn instanceof Link) {
                final Link link = (Link)insn;
                // The loop statement gets a block of its own, split at i and ending at i, with
                // edges to its body, from the body's end back to itself, and to next as the exit;
                // src's successors read [next, body].
                final BasicBlock src = m.split(i, list);
                // Remapped because the split may have made a new block after the statement was
                // mapped to m above.
                insn.setBasicBlock(src);
                src.setEndIndex(i);
                final BasicBlock body = new BasicBlock(link.getTail(), graph, list);
                src.addSucc(body);
                final BasicBlock triedToBuild = buildRegion(link.getTail(), body, graph, list, targets);
                if (triedToBuild != null) {
                    triedToBuild.addSucc(src);
                }
                final BasicBlock next = new BasicBlock(block, graph, list);
                next.setStartIndex(i + 1);
                src.addSucc(next);
                m = next;
            }
            else if (insn instanceof Block) {
                // The nested Block statement is not in m's range; when it is the first statement,
                // m is left empty with start past end.
                m.setEndIndex(i - 1);
                final BasicBlock inner = new BasicBlock((Block)insn, graph, list);
                m.addSucc(inner);
                // buildRegion records inner as the nested Block's own block.
                final BasicBlock innerEnd = buildRegion((Block)insn, inner, graph, list, targets);
                m = new BasicBlock(block, graph, list);
                m.setStartIndex(i + 1);
                if (innerEnd != null) {
                    m.addPred(innerEnd);
                }
            }
            else if (exitTypeOf(insn) != ExitType.NONE) {
                assert m.region == block;
                assert block == insn.getEnclosingBody();
                // Records the exit kind; for a jump, exitRegion is the nearest Block enclosing
                // both this region and the target's body, an unresolved target counting as this
                // region.
                m.exitType = exitTypeOf(insn);
                if (insn instanceof LabelNode) {
                    final Statement target = ((LabelNode)insn).resolveLabel();
                    m.exitRegion = commonRegion(block, (target != null) ? target.getEnclosingBody() : block);
                }
                m.setEndIndex(i);
                // The block after an exit gets no fall-through edge, so it is reached only by
                // jumps or dropped as unreached; it is marked leader.
                final BasicBlock next = new BasicBlock(block, graph, list);
                next.setStartIndex(i + 1);
                next.setLeader(true);
                m = next;
            }
        }
        // Closes the last block; if the final statement ended a block this one is empty, e.g. len
        // 3 with an exit at 2 gives start 3, end 2.
        m.setEndIndex(len - 1);
        assert m.region == block;
        m.exitType = ExitType.NORMAL;
        m.exitRegion = block.getEnclosingBody();
        return m;
    }
    
    private static Block commonRegion(final Block a, final Block b) {
        // Nearest Block equal to or enclosing both arguments: a and its ancestors are collected,
        // then b's chain is walked upward; null when either is null or none is shared.
        if (a == b) {
            return a;
        }
        if (a == null || b == null) {
            return null;
        }
        final Set<Block> regions = new HashSet<>();
        regions.add(a);
        for (Block a2 = a.getEnclosingBody(); a2 != null; a2 = a2.getEnclosingBody()) {
            regions.add(a2);
        }
        for (Block a2 = b; a2 != null; a2 = a2.getEnclosingBody()) {
            if (regions.contains(a2)) {
                return a2;
            }
        }
        return null;
    }
    
    private static ExitType exitTypeOf(final Statement stmt) {
        // Terminal statements are checked first, then resolved jumps, and only then a
        // non-returning call found by the visitor.
        if (stmt instanceof TerminalStatement) {
            final ProgramNode parent = stmt.getEnclosingBody().getParent();
            if (parent instanceof PairNode && ((PairNode)parent).isCppExceptionCheck()) {
                return ExitType.EXCEPTION;
            }
            return ExitType.RETURN;
        }
        else {
            if (stmt instanceof LabelNode && ((LabelNode)stmt).resolveLabel() != null) {
                final Statement target = ((LabelNode)stmt).resolveLabel();
                if (target instanceof Block && ((Block)target).isCatch()) {
                    return ExitType.EXCEPTION;
                }
                return ExitType.GOTO;
            }
            else {
                // A fresh holder per call keeps the shared visitor free of state.
                final BoolHolder isNoReturn = new BoolHolder();
                stmt.accept(BasicBlock.noReturnVisitor, isNoReturn);
                if (isNoReturn.isSet()) {
                    return ExitType.NONRETURNING;
                }
                return ExitType.NONE;
            }
        }
    }
    
    static void initAll(final Iterable<BasicBlock> blocks) {
        for (final BasicBlock b : blocks) {
            b.initDfs();
        }
    }
    
    static void resetAll(final Iterable<BasicBlock> blocks) {
        for (final BasicBlock b : blocks) {
            b.clearDfs();
        }
    }
    
    static void clearAllInList(final List<BasicBlock> blocks) {
        for (final BasicBlock b : blocks) {
            b.clearAll();
        }
    }
    
    void initDfs() {
        // Fresh scratch sets and phi maps; any phis already present are discarded.
        this.bucket = new LinkedHashSet<>();
        this.domChildren = new LinkedHashSet<>();
        this.phiByVar = new LinkedHashMap<>();
        this.phiByReg = new LinkedHashMap<>();
    }
    
    void clearDfs() {
        final BasicBlock scratchC = null;
        // Nulls the DFS scratch links, the sets and liveIns; phi maps stay.
        this.ufParent = scratchC;
        this.semi = scratchC;
        final BasicBlock scratchD = scratchC;
        this.label = scratchD;
        this.pendingIdom = scratchD;
        this.bucket = null;
        this.domChildren = null;
        this.liveIns = null;
    }
    
    void clearAll() {
        this.clearDfs();
        this.phiByVar = null;
        this.phiByReg = null;
    }
    
    // Iterative DFS assigning pre- and post-order numbers from one shared counter.
    private static int dfs(final BasicBlock start, final boolean succs) {
        // Precondition: every block to be visited has dfsPreNum -1; with succs false the walk
        // follows predecessor edges instead.
        int number = 0;
        final Stack<BasicBlock> dfsStack = new Stack<BasicBlock>();
        dfsStack.push(start);
        start.dfsPreNum = number++;
        while (!dfsStack.isEmpty()) {
            final BasicBlock edepth = dfsStack.peek();
            // The scan restarts from the head each time a block is back on top; already numbered
            // neighbours are skipped.
            final Iterator<BasicBlock> it = (succs ? edepth.succs : edepth.preds).iterator();
            boolean backedge = false;
            while (it.hasNext()) {
                BasicBlock m = it.next();
                if (m.dfsPreNum == -1) {
                    m.dfsPreNum = number++;
                    m.dfsParent = edepth;
                    dfsStack.push(m);
                    // Set when an unnumbered neighbour was pushed, so the top block is not
                    // finished yet.
                    backedge = true;
                    break;
                }
            }
            // A block is popped and gets its post number only after all its neighbours are
            // numbered.
            if (!backedge) {
                edepth.dfsPostNum = number++;
                dfsStack.pop();
            }
        }
        // Each reached block took two numbers, so this is the reached count; entry to A gives
        // entry 0/3, A 1/2, and returns 2.
        return number / 2;
    }
    
    public int getDfsPreNum() {
        return this.dfsPreNum;
    }
    
    int getDfsPostNum() {
        return this.dfsPostNum;
    }
    
    public BasicBlock getDfsParent() {
        return this.dfsParent;
    }
    
    /**
     * True when a path of one edge or more leads from the given block to this one, so a block in a
     * loop is reachable from itself.
     */
    public boolean isReachableFrom(final BasicBlock from) {
        // Breadth-first; the seen set keeps cycles from looping forever.
        final Set<BasicBlock> seen = new HashSet<>();
        final LinkedList<BasicBlock> work = new LinkedList<>(from.succs);
        while (!work.isEmpty()) {
            final BasicBlock b = work.removeFirst();
            if (b == this) {
                return true;
            }
            if (seen.add(b)) {
                work.addAll(b.succs);
            }
        }
        return false;
    }
    
    /**
     * True only if m appears somewhere above this block on its idom chain; false at once when idom
     * is null, as for the entry or before idoms are set.
     */
    public boolean isDominatedBy(final BasicBlock m) {
        // Walks the idom chain up from this block.
        return this.idom != null && (this.idom == m || this.idom.isDominatedBy(m));
    }
    
    @Override
    public int compareTo(final Object o) {
        return this.compareIds((BasicBlock)o);
    }
    
    static {
        // Ids start at 0 once per class load; the non-return visitor is one shared instance.
        BasicBlock.nextId = new AtomicInteger();
        unreachableKey = new PlainTagged<ArrayList<BasicBlock>>(Marker.UNREACHABLE_BASIC_BLOCKS);
        BasicBlock.noReturnVisitor = new NonReturnVisitor();
    }
}
