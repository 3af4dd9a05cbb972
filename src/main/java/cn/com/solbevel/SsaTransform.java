/*
 * Builds SSA form over a function's control-flow graph in fixed stages. It computes immediate
 * dominators by the Lengauer–Tarjan semi-dominator method, a per-block set by the dominance
 * frontier rule (stored as liveIns), phi placement for variables assigned or referenced in calls,
 * and renaming down the dominator tree. When trackVal is set, the same placement and renaming run
 * a second time for field accesses keyed by ValueSlot. Per-block scratch state and SsaVariable's
 * per-thread state are set up at the start of a run and torn down in finally blocks, and with
 * assertions enabled a thread-local guard rejects a nested run on the same thread.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/** Build SSI */
public class SsaTransform {

    /**
     * Attribute key for each node's SsaVariable: set on declarations here and on field accesses by
     * PhiAssigner, and read back from variable uses and field bases.
     */
    public static final PlainTagged<SsaVariable> ssaVarKey = new PlainTagged<>(Marker.SSA_VAR);
    /**
     * Node count of the run in the current thread, or null if none is running.
     */
    private static ThreadLocal<Integer> runNodeCount = new ThreadLocal<>();

    public static void runPasses(Graph graph, boolean trackVal) {

        // Sanity check
        assert runNodeCount.get() == null : "already a run in progress in " +
                "current thread";
        // The stored block count is later compared with the number of blocks each renaming walk
        // visits.
        runNodeCount.set(graph.size());

        try {
            // An empty graph returns before any per-thread or per-block state is created; the
            // outer finally still clears the guard.
            if (graph.isEmpty()) {
                return;
            }
            SsaVariable.initThreadState();

            try {
                // The order matters: liveIns needs idom and domChildren, phi placement needs
                // liveIns, and field placement must follow renameUses because ValueSlot takes its
                // base's ssaVarKey version and asserts that it is present.
                BasicBlock.initAll(graph);
                computeIdoms(graph);
                computeLiveIns(graph);
                propagateLoadStores(graph);
                renameUses(graph.getEntry(), trackVal);
                if (trackVal) {
                    propagateValues(graph);
                    renameSlotUses(graph.getEntry());
                }
            } finally {
                // Runs even when a stage throws, so block scratch fields and SsaVariable thread
                // state do not carry into the next run.
                BasicBlock.resetAll(graph);
                SsaVariable.clearThreadState();
            }
        } finally {
            runNodeCount.remove();
        }
    }

    //
    // Dominance
    //
    private static void computeIdoms(Graph graph) {
        // Blocks are sorted by DFS preorder, and the loop below skips nums[0], the first block in
        // that order.
        int ii = 0;
        BasicBlock[] nums = new BasicBlock[graph.size()];
        for (BasicBlock n : graph) {
            nums[ii++] = n;
        }
        Arrays.sort(nums, new BlockPreorderComparator());
        // Blocks are processed in reverse preorder, so every predecessor later in preorder has
        // already been linked into the forest and find can evaluate it.
        for (int i = nums.length - 1; i > 0; i--) {
            BasicBlock w = nums[i];
            BasicBlock p = w.getDfsParent();
            BasicBlock s = p;

            for (BasicBlock v : w.getPreds()) {
                BasicBlock sPrime;
                // A predecessor at or before w in preorder is itself a semi-dominator candidate,
                // while a later one contributes the semi of what find returns; with w at 5 and
                // predecessors at 2 and 7, 2 is taken directly and 7 goes through find.
                if (v.getDfsPreNum() <= w.getDfsPreNum()) {
                    sPrime = v;
                } else {
                    sPrime = find(v).semi;
                }
                if (sPrime.getDfsPreNum() < s.getDfsPreNum()) {
                    s = sPrime;
                }
            }

            // w waits in its semi-dominator's bucket; after w is linked, p's bucket holds the
            // blocks whose semi-dominator is p.
            w.semi = s;
            s.bucket.add(w);
            link(p, w);

            for (BasicBlock v : p.bucket) {
                BasicBlock y = find(v);
                // Equal semi-dominators mean the immediate dominator is p; otherwise it equals y's
                // idom, which may not be final yet and is settled in the preorder pass below.
                if (y.semi == v.semi) {
                    v.idom = p;
                    p.domChildren.add(v);
                } else {
                    v.pendingIdom = y;
                }
            }
            p.bucket.clear();
        }

        // In preorder, pendingIdom is a DFS ancestor of w, so its idom is already final when w is
        // reached.
        for (int i = 1; i < nums.length; i++) {
            BasicBlock w = nums[i];
            if (w.pendingIdom != null) {
                w.idom = w.pendingIdom.idom;
                w.idom.domChildren.add(w);
            }
        }
    }

    private static void link(BasicBlock v, BasicBlock w) {
        assert v != w;
        w.ufParent = v;
        w.label = w;
    }

    /**
     * v must already be linked, because compress dereferences v.ufParent without a null check.
     */
    private static BasicBlock find(BasicBlock v) {
        BasicBlock u = compress(v);
        return u;
    }

    /**
     * Recurses up to the node just below the forest root. On the way back it points each node past
     * its parent and keeps as label the node with the smallest semi-dominator preorder on the
     * path; that label is what find returns.
     */
    private static BasicBlock compress(BasicBlock v) {
        BasicBlock u = v.ufParent;
        if (u.ufParent != null) {
            BasicBlock w = compress(u);
            v.ufParent = u.ufParent;
            if (w.semi.getDfsPreNum() < v.label.semi.getDfsPreNum()) {
                v.label = w;
            }

        }
        return v.label;
    }

    private static BasicBlock compressPath(BasicBlock v) {
        Stack<BasicBlock> stack = new Stack<>();
        stack.push(v);
        BasicBlock w = v;
        do {
            BasicBlock u = w.ufParent;
            if (u.ufParent != null) {
                stack.push(u);
            }
            w = u;
        } while (w.ufParent != null);
        while (!stack.isEmpty()) {
            BasicBlock node = stack.pop();
            BasicBlock u = node.ufParent;
            if (u.ufParent != null) {
                BasicBlock u2 = u.label;
                node.ufParent = u.ufParent;
                if (u2.semi.getDfsPreNum() < node.label.semi.getDfsPreNum()) {
                    node.label = u2;
                }
            }
        }
        return v.label;
    }

    /** Computes the live-in sets for all nodes. */
    private static void computeLiveIns(Graph graph) {
        BasicBlock entry = graph.getEntry();

        // Collect nodes from the root of the dominator tree, going down,
        // so that popping yields dominator children before their parents.
        Stack<BasicBlock> domOrder = new Stack<>();
        Stack<BasicBlock> iterStack = new Stack<>();
        iterStack.push(entry);
        while (!iterStack.isEmpty()) {
            BasicBlock n = iterStack.pop();
            domOrder.push(n);
            for (BasicBlock c : n.domChildren) {
                iterStack.push(c);
            }
        }
        // Holds only if every block is reachable in the dominator tree from the entry.
        assert domOrder.size() == graph.size();

        Set<BasicBlock> done = new HashSet<>(graph.size());
        while (!domOrder.isEmpty()) {
            BasicBlock n = domOrder.pop();

            // LinkedHashSet keeps insertion order, so phi placement later iterates
            // deterministically.
            Set<BasicBlock> ins = new LinkedHashSet<>();

            // Start with the successors in the CFG
            for (BasicBlock succ : n.getSuccs()) {
                // Successors that n immediately dominates are excluded, as are entries of
                // children's sets that n immediately dominates, which is the dominance frontier
                // rule. With edges A→B, A→C, B→D, C→D and idom(D)=A, B's set is {D}, and A's set
                // is empty.
                if (succ.idom != n) {
                    ins.add(succ);
                }
            }

            // Add all the nodes that live into the dominator children,
            // unless this node dominates them.
            for (BasicBlock c : n.domChildren) {
                assert done.contains(c);
                for (BasicBlock m : c.liveIns) {
                    if (m.idom != n) {
                        ins.add(m);
                    }
                }
            }
            n.liveIns = ins;
            boolean ok = done.add(n);
            assert ok;
        }
        assert done.size() == graph.size();
    }

    /** Propagates loads and stores. Inserts phis where used. */
    private static void propagateLoadStores(Graph graph) {

        // Maps each declaration to the blocks that define it in ExpressionCollector's sense;
        // LinkedHashMap keeps the placement order stable.
        Map<VariableDeclaration, Set<BasicBlock>> useBlocks = new LinkedHashMap<>();
        ExpressionCollector collector = new ExpressionCollector();

        for (BasicBlock bb : graph) {
            // A negative start index yields no iterations, so such a block contributes no keys.
            for (int i = bb.getStartIndex(); i >= 0 &&
                    i <= bb.getEndIndex(); i++) {

                List<Expression> keys = collectKeys(collector, bb.getRegion().getChild
                        (i));
                for (Expression me : keys) {
                    if (me == null) {
                        continue;
                    }
                    if (me.isVariable()) {
                        // Copies and operands of unary plus or minus are not treated as
                        // definitions.
                        if (isTrivialCopy(me)) {
                            continue;
                        }
                        VariableDeclaration vd = me.asVariable().getVarDecl();
                        Set<BasicBlock> uses = useBlocks.get(vd);
                        if (uses == null) {
                            uses = new LinkedHashSet<>();
                            useBlocks.put(vd, uses);
                        }
                        uses.add(bb);
                    }
                }
            }
        }

        for (VariableDeclaration vd : useBlocks.keySet()) {
            Set<BasicBlock> uses = useBlocks.get(vd);
            // Worklist for iterated placement: each block that receives a new phi becomes a
            // definition site itself and is processed in turn.
            LinkedList<BasicBlock> work = new LinkedList<>(uses);

            for (ListIterator<BasicBlock> it = work.listIterator();
                 it.hasNext(); ) {
                BasicBlock n = it.next();
                for (BasicBlock m : n.liveIns) {
                    Statement sample;
                    // Name lookup starts from the block's first instruction, or from the region
                    // when the block is empty, then falls back to findKind; a block where the name
                    // resolves to nothing gets no phi.
                    if (m.iterator().hasNext()) {
                        sample = m.getFirstInsn();
                    } else {
                        sample = m.getRegion();
                    }
                    Declaration liveSample = ExpressionNames.resolveSymbol(
                            vd.getName(), sample);
                    if (liveSample == null) {
                        liveSample = m.getRegion().findKind(vd.getName());
                    }

                    if (liveSample == null) {
                        continue;
                    }
                    if (m.hasPhi(vd)) {
                        continue; // already added
                    }

                    m.addPhi(vd);

                    if (!uses.contains(m)) {
                        uses.add(m);
                        // it.add inserts m before the cursor and it.previous steps back over it,
                        // so the next call to next() processes m; with work [B1, B2], adding B5
                        // while processing B1 gives the order B1, B5, B2.
                        it.add(m);
                        it.previous();
                    }
                }
            }
        }
    }

    private static List<Expression> collectKeys(ExpressionCollector
                                                    collector, ProgramNode val) {
        collector.clear();
        val.accept(collector, null);
        // The list is copied before clearing because getCollected returns the collector's own
        // list.
        List<Expression> keys = new ArrayList<>(collector.getCollected());
        collector.clear();

        return keys;
    }

    private static void renameUses(BasicBlock bb, boolean trackVal) {

        // Create initial identifiers for the original definitions
        for (VariableDeclaration v : bb.getRegion().getRoot().getNestedDecls()) {
            SsaVariable vi = SsaVariable.lookupVarVersion(v, bb);
            v.setObjectAttribute(ssaVarKey, vi);
        }

        Stack<BasicBlock> work = new Stack<>();
        Set<BasicBlock> done = new HashSet<>();
        work.push(bb);

        // The first time a block is on top, it is renamed and its dominator children are pushed.
        // When it is on top again, all its children are finished, and only then are its
        // definitions popped, so versions defined here stay visible in every block it dominates.
        while (!work.isEmpty()) {
            bb = work.peek();

            if (done.contains(bb)) {
                // all children are done: drop this block's definitions
                SsaVariable.popDefSites(bb);
                work.pop();
                continue;
            }
            done.add(bb);

            Block phiMap = bb.getRegion();

            for (VariableDeclaration v : bb.getPhiVars()) {
                PhiNode phi = bb.getPhi(v);
                // Phi results become this block's first definitions, ahead of its statements.
                SsaVariable.createBlockVersion(phi, bb);
            }

            PhiVisitor visitor = new PhiVisitor(trackVal);

            for (int i = bb.getStartIndex(); i >= 0 &&
                    i <= bb.getEndIndex(); i++) {

                ProgramNode val = phiMap.getChild(i);
                val.accept(visitor, bb);
            }

            // update phi functions in successors based on this block
            for (BasicBlock s : bb.getSuccs()) {
                // indexOf gives this block's position in the successor's predecessor list, which
                // names the phi operand filled for this edge.
                int inIndex = s.getPreds().indexOf(bb);
                assert inIndex != -1;
                for (PhiNode phi : s.getPhis()) {
                    phi.addIncoming(inIndex);
                }
            }

            for (BasicBlock c : bb.domChildren) {
                work.push(c);
            }
        }

        // Fails when some block is not reached through domChildren, since every block must be
        // visited exactly once.
        assert runNodeCount.get() == done.size() : "Visited " + done.size() +
                " blocks, list has " + runNodeCount.get();
    }

    // Whether the expression is a copy, or sits under a unary add or
    // subtract (possibly through a reference).
    static boolean isTrivialCopy(Expression l) {
        if (l.isCopy()) {
            return true;
        }

        ProgramNode parent = l.getParent();

        // A reference is stepped over so that the operator above it is checked; in -&x the operand
        // x yields true, as it does in -x.
        if (parent instanceof UnaryNode) {
            UnaryNode unary = (UnaryNode) parent;
            if (unary.getSymbol() == Operator.REF) {
                parent = parent.getParent();
            }
        }
        if (parent instanceof UnaryNode) {
            UnaryNode unary = (UnaryNode) parent;
            if (unary.getSymbol() == Operator.ADD ||
                    unary.getSymbol() == Operator.SUBTRACT) {

                return true;
            }
        }

        return false;
    }

    private static void propagateValues(Graph graph) {

        // Same two-phase placement as for variables, but keyed by ValueSlot (field plus base
        // version), so different versions of one base get separate phis.
        Map<ValueSlot, Set<BasicBlock>> useBlocks = new LinkedHashMap<>();
        ExpressionCollector collector = new ExpressionCollector();

        for (BasicBlock bb : graph) {
            for (int i = bb.getStartIndex(); i >= 0 &&
                    i <= bb.getEndIndex(); i++) {

                List<Expression> keys =
                        collectKeys(collector, bb.getRegion().getChild(i));
                for (Expression me : keys) {
                    if (me == null) {
                        continue;
                    }
                    if (me.isFieldAccess()) {
                        FieldAccessExpr fa = me.asFieldAccess();
                        Expression base =
                                fa.getReceiver(); // Extracting field base
                        if (base instanceof PointerType) {
                            base = ((PointerType) base).getPointedType();
                        }
                        if (base == null) {
                            continue;
                        }
                        if (base.isVariable()) {
                            VarNode arr = base.asVariable();
                            // Only a variable base with a version can form a slot, because the
                            // ValueSlot constructor asserts that the version is present.
                            if (arr.getObjectAttribute(ssaVarKey) == null) {
                                continue;
                            }
                            ValueSlot tv = new ValueSlot(fa.getField(), arr);
                            Set<BasicBlock> uses = useBlocks.get(tv);
                            if (uses == null) {
                                uses = new LinkedHashSet<>();
                                useBlocks.put(tv, uses);
                            }
                            uses.add(bb);
                        } else {
                            continue;
                        }
                    }
                }
            }
        }

        for (ValueSlot tv : useBlocks.keySet()) {
            Set<BasicBlock> uses = useBlocks.get(tv);
            LinkedList<BasicBlock> work = new LinkedList<>(uses);

            for (ListIterator<BasicBlock> it = work.listIterator();
                 it.hasNext(); ) {
                BasicBlock n = it.next();
                // Unlike the variable case there is no name lookup: every block in the set gets a
                // field phi.
                for (BasicBlock y : n.liveIns) {
                    if (y.hasPhiForReg(tv)) {
                        continue; // already added
                    }
                    y.addPhiForReg(tv);

                    if (!uses.contains(y)) {
                        uses.add(y);
                        it.add(y);
                        it.previous();
                    }
                }
            }
        }
    }

    /**
     * Mirrors renameUses for field phis, with PhiAssigner doing the per-statement work; the walk
     * order is the same, so popDefSites pairs with the definitions made for each block.
     */
    private static void renameSlotUses(BasicBlock bb) {

        Stack<BasicBlock> work = new Stack<>();
        Set<BasicBlock> done = new HashSet<>();
        work.push(bb);

        while (!work.isEmpty()) {
            bb = work.peek();

            if (done.contains(bb)) {
                // all children are done: drop this block's definitions
                SsaVariable.popDefSites(bb);
                work.pop();
                continue;
            }
            done.add(bb);

            Block phiMap = bb.getRegion();

            for (ValueSlot tv : bb.getRegPhiRegs()) {
                PhiNode py = bb.getPhiForReg(tv);
                SsaVariable.createBlockVersion(py, bb);
            }

            PhiAssigner pa = new PhiAssigner();

            for (int i = bb.getStartIndex(); i >= 0 &&
                    i <= bb.getEndIndex(); i++) {

                ProgramNode val = phiMap.getChild(i);
                val.accept(pa, bb);
            }

            // update phi functions in successors based on this block
            for (BasicBlock s : bb.getSuccs()) {
                int inIndex = s.getPreds().indexOf(bb);
                assert inIndex != -1;
                for (PhiNode phi : s.getRegPhis()) {
                    phi.addIncoming(inIndex);
                }
            }

            for (BasicBlock c : bb.domChildren) {
                work.push(c);
            }
        }

        assert runNodeCount.get() == done.size() : "Visited " + done.size() +
                " blocks, list has " + runNodeCount.get();
    }
}
