/*
 * Describes control flow from a fixed start block to an end block, restricted to the edges held in
 * a BlockEdgeSet, and turns it into hints about how control gets there. ofSuccessor and subPath
 * extend a range and merge joins two; each returns a new range with the same start, or this one
 * when nothing changed. getHints does its work once per instance. A cheapest-path search over the
 * edge set picks one path, where only leaving a block with several successors costs anything.
 * Immediate dominators over the same edges, rooted at start, decide which branching blocks on that
 * path matter. Each path edge then becomes an exception, jump or branch hint.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import cn.com.solbevel.util.CompareUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An immutable range of a control-flow path, starting from one basic block and ending in
 * another. It can compute hints for the paths this range represents.
 */
public class PathRange {

    /**
     * First block of the range; every range derived from this one keeps it.
     */
    private final BasicBlock start;

    /**
     * Block the range currently reaches; ofSuccessor and subPath move it, merge keeps it.
     */
    private final BasicBlock end;

    /**
     * Edges this range allows; the path search, the depth-first tree and the predecessor walks
     * follow only edges in this set.
     */
    private final BlockEdgeSet dominance;

    /**
     * Cached result of computeHints, null until getHints first runs; a derived range starts
     * without it.
     */
    private FluentList<FlowEdge> hints;

    /**
     * Range that starts and ends at the given block, with a new edge set for that block's graph.
     */
    public PathRange(@NotNull final BasicBlock initialBlock) {
        this(initialBlock, initialBlock, new BlockEdgeSet(initialBlock.getGraph()));
    }

    private PathRange(@NotNull final BasicBlock start, @NotNull final BasicBlock end,
        @NotNull final BlockEdgeSet dominance) {
        this.start = start;
        this.end = end;
        this.dominance = dominance;
    }

    /**
     * The starting node for this path.
     */
    @NotNull
    public BasicBlock getStart() {
        return start;
    }

    /**
     * The node this path ends in.
     */
    @NotNull
    public BasicBlock getEnd() {
        return end;
    }

    @NotNull
    public BlockEdgeSet getDominance() {
        return dominance;
    }

    @NotNull
    public Graph getGraph() {
        return start.getGraph();
    }

    /**
     * Moves the end to successor number successorIndex of block and adds that edge to the set; the
     * start stays the same.
     */
    @NotNull
    public PathRange ofSuccessor(final BasicBlock block, final int successorIndex) {
        return derive(
            block.getSuccs().get(successorIndex),
            dominance.withEdgeIndex(block, successorIndex)
        );
    }

    /**
     * Moves the end to blockSucc and adds the edge from block to it.
     */
    @NotNull
    public PathRange subPath(final BasicBlock block, final BasicBlock blockSucc) {
        return derive(blockSucc, dominance.withEdge(block, blockSucc));
    }

    /**
     * Both checks compare identity. This comes back only when the edge set call returned the very
     * same instance and the new end is the current one; otherwise a new range with the same start
     * is built.
     */
    @NotNull
    private PathRange derive(@NotNull final BasicBlock nextStart,
        @NotNull final BlockEdgeSet newDominance) {
        if (newDominance == this.dominance && nextStart == this.end) {
            return this;
        }
        return new PathRange(start, nextStart, newDominance);
    }

    /**
     * Unites the two edge sets but keeps this range's start and end, ignoring those of other. A
     * null other, the same range, or a union that hands back this set all return this instance.
     */
    @NotNull
    public PathRange merge(@Nullable final PathRange other) {
        if (other == null) {
            return this;
        }
        if (other == this) {
            return this;
        }
        final BlockEdgeSet newDominance = dominance.merge(other.dominance);
        if (newDominance == dominance) {
            return this;
        }
        return new PathRange(start, end, newDominance);
    }

    @Override
    @NotNull
    public String toString() {
        return dominance.toString();
    }

    /**
     * Synchronized, so concurrent callers compute the hints once per instance and all get the same
     * list.
     */
    @NotNull
    public synchronized FluentList<FlowEdge> getHints() {
        if (hints == null) {
            hints = computeHints();
        }
        return hints;
    }

    // Builds hints along the shortest path from the start block to the end block
    @NotNull
    private FluentList<FlowEdge> computeHints() {
        // Empty when the edge set is empty or end cannot be traced back to start; no hints then.
        final FluentList<BranchEdge> bfsPath = findShortestPath();
        if (bfsPath.isEmpty()) {
            return FluentArrayList.empty();
        }
        assert bfsPath.get(0).from() == start;
        assert bfsPath.get(bfsPath.size() - 1).to() == end;

        // Branching blocks whose choice matters for reaching end; only these give branch hints
        // below.
        final NodeSet2 unlikelyBranches = pruneBackEdges(bfsPath);
        // Each hint is prepended, so the result lists the hint for the last edge of the path
        // first.
        FluentList<FlowEdge> hints = FluentArrayList.empty();
        for (final BranchEdge flowEdge : bfsPath) {
            final BasicBlock fromBlock = flowEdge.from();
            // Only a pair node marked as a C++ exception check counts as throwing here.
            if (isThrowing(fromBlock.getLastInsn())) {
                // Only the true branch of an exception check yields a hint
                if (!flowEdge.isTrueBranch()) {
                    continue;
                }

                // The caught type comes from the last statement of the target region. A wrapper
                // carries it directly, a label is resolved to its catch or inline finally block,
                // and anything else falls back to the default exception. A catch with no type
                // leaves it null.
                TypeRef caughtType = TypeRef.DEFAULT_EXCEPTION;
                final Block targetBlock = flowEdge.to().getRegion();
                // Assumes the target region holds at least one statement.
                final Statement targetLabel = targetBlock.getStatement(targetBlock.getStatementCount() - 1);
                if (targetLabel instanceof WrapperNode) {
                    caughtType = ((WrapperNode)targetLabel).getResolvedType();
                } else if (targetLabel instanceof LabelNode) {
                    final Statement resolvedLabel = ((LabelNode)targetLabel).resolveLabel();
                    if (resolvedLabel instanceof Block) {
                        caughtType = findCatchType(((Block)resolvedLabel));
                    }
                } else if (targetLabel instanceof TerminalStatement) {
                    CompareUtils.verify(targetLabel);
                }
                // A wrapper whose resolved type is null also falls back here. Only the label route
                // can leave the type null, which exceptionLabel shows as "..." in C++ scope.
                if (caughtType == null && !(targetLabel instanceof LabelNode)) {
                    caughtType = TypeRef.DEFAULT_EXCEPTION;
                }
                final String exceptionName = exceptionLabel(caughtType, fromBlock.getLastInsn());
                hints = hints.prepend(new FlowEdge(fromBlock.getLastInsn().getLocation(),
                    EdgeType.EXCEPTION, exceptionName));
                continue;
            }

            // A label ending the block gives a switch-default or goto hint for either edge leaving
            // it, true or false.
            final EdgeType specialEdgeType = classifyEdge(fromBlock.getLastInsn());
            if (specialEdgeType != null) {
                hints = hints.prepend(new FlowEdge(fromBlock.getLastInsn().getLocation(),
                    specialEdgeType));
                continue;
            }

            // Only branching blocks kept by the pruning produce branch hints
            if (!unlikelyBranches.contains(fromBlock)) {
                continue;
            }
            // In a jump table region only the true edge yields a hint.
            if (fromBlock.getRegion().isJumpTable() && !flowEdge.isTrueBranch()) {
                continue;
            }
            final EdgeType branchTypeAdjusted =
                flowEdge.isTrueBranch() ? EdgeType.BRANCH_TRUE : EdgeType.BRANCH_FALSE;
            // negate is asked to flip the condition only for a false edge, so the hint states the
            // condition along the path taken.
            final ResolvedType condition =
                DataflowUtils.negate(flowEdge.condition(), !flowEdge.isTrueBranch());
            hints = hints.prepend(new FlowEdge(condition.getLocation(), branchTypeAdjusted, condition));
        }
        return hints;
    }

    /**
     * Walks the path from its last edge back to its first and collects the immediate dominators
     * that count as real decisions. For each edge it takes the target's immediate dominator. If
     * hasEscapingPath finds a branching block between them, the dominator is kept and the walk
     * steps one edge back. Otherwise it jumps back to the edge entering the dominator, so the
     * blocks in between add nothing. Example: path start→A→B→C with idom(C)=A and no escaping path
     * skips (A,B), then examines (start,A).
     */
    @NotNull
    private NodeSet2 pruneBackEdges(final List<BranchEdge> path) {
        // Filled by computeImmediateDominators with the depth-first state of the blocks reached
        // from start; hasEscapingPath reads it later.
        final Map<BasicBlock, DomNode> domTree = new BlockStateMap<>(start.getGraph());

        final Map<BasicBlock, BasicBlock> domMap = computeImmediateDominators(domTree);

        final ListIterator<BranchEdge> pathIter = path.listIterator(path.size());
        NodeSet2 pruned = new NodeSet2(start);
        pathLoop:
        while (pathIter.hasPrevious()) {
            final BranchEdge backEdge = pathIter.previous();
            final BasicBlock targetBranch = backEdge.to();
            final BasicBlock branchingBlock = domMap.get(targetBranch);
            if (hasEscapingPath(branchingBlock, targetBranch, domTree)) {
                pruned.addNode(branchingBlock);
                continue;
            }

            // Skip back to the edge entering the immediate dominator
            do {
                // Reaching the first edge without meeting the dominator ends the walk.
                if (!pathIter.hasPrevious()) {
                    continue pathLoop;
                }
            } while (!pathIter.previous().to().equals(branchingBlock));
            // previous() has already returned the edge entering the dominator; stepping forward
            // once makes the next iteration examine that edge itself.
            pathIter.next();
        }
        assert pathIter.previousIndex() == -1;
        return pruned;
    }

    /**
     * Searches backwards, breadth first, from the target's predecessors over edges in the set. It
     * reports true at the first block the set marks as branching, except a C++ exception check
     * whose first-type edge is in the set. Predecessors joined by a depth-first back edge or
     * lacking dominator state are never queued, and the search is not continued past
     * branchingNode.
     */
    private boolean hasEscapingPath(final BasicBlock branchingNode,
        final BasicBlock targetBranchNode, final Map<BasicBlock, DomNode> domTree) {

        assert branchingNode != targetBranchNode;

        final NodeSet2 visited = new NodeSet2(branchingNode);

        final LinkedList<BasicBlock> pending = new LinkedList<>();
        pushPredecessors(targetBranchNode, pending, domTree);
        while (!pending.isEmpty()) {
            final BasicBlock source = pending.removeFirst();
            // Each block is examined once; addNode fails for one already seen.
            if (!visited.addNode(source)) {
                continue;
            }

            if (dominance.isBranching(source)) {
                boolean isCppExceptionCheck = false;
                if (source.getLastInsn() instanceof PairNode) {
                    PairNode internalFlow = (PairNode)source.getLastInsn();
                    isCppExceptionCheck = internalFlow.isCppExceptionCheck();
                    isCppExceptionCheck = isCppExceptionCheck
                        && dominance.hasEdge(source, internalFlow.getFirstType());
                }

                if (isCppExceptionCheck) {
                    continue;
                }

                return true;
            }

            // Stop at the branching node
            if (source == branchingNode) {
                continue;
            }

            pushPredecessors(source, pending, domTree);
        }

        return false;
    }

    /**
     * Queues the predecessors of node that reach it over an edge in the set. It leaves out blocks
     * without dominator state and depth-first descendants of node, whose edge into node is a back
     * edge.
     */
    private void pushPredecessors(final BasicBlock node, final LinkedList<BasicBlock> pending,
        final Map<BasicBlock, DomNode> domTree) {

        final DomNode domNode = domTree.get(node);
        assert domNode != null : "No state for " + node;
        for (final BasicBlock next : dominance.predecessorsWithEdge(node)) {
            final DomNode nextNode = domTree.get(next);
            // Skip predecessors reached over a back edge
            if (nextNode == null) {
                continue;
            }
            if (contains(nextNode, domNode)) {
                continue;
            }
            pending.add(next);
        }
    }

    /**
     * True when finger is a proper ancestor of root in the depth-first tree, since one counter
     * numbers both orders. Example: a node with pre 0 and post 9 and its child with pre 1 and post
     * 4 give contains(child, node) as true, because 0 < 1 and 4 < 9.
     */
    private static boolean contains(final DomNode root, final DomNode finger) {
        return finger.getPreorder() < root.getPreorder()
            && root.getPostorder() < finger.getPostorder();
    }

    /**
     * Lengauer–Tarjan over the edge set rooted at start, in its simple form with path compression
     * in DomNode.eval. The first pass, from the highest preorder down, picks each node's
     * semidominator and links it into the forest. It then settles everything waiting in the
     * parent's bucket, either directly or through a deferred dom. The second pass, in preorder,
     * resolves the deferred ones. Each non-root node in the tree is mapped to its immediate
     * dominator.
     */
    private Map<BasicBlock, BasicBlock> computeImmediateDominators(final Map<BasicBlock, DomNode> domTree) {
        if (dominance.isEmpty()) {
            return Collections.emptyMap();
        }

        final DomNode[] nodes = buildDfsTree(domTree);

        // Every node except the root, in reverse preorder
        for (int i = nodes.length - 1; i > 0; --i) {
            final DomNode node = nodes[i];
            DomNode semidominator = node.getParent();

            for (final DomNode pred : node.getPreds()) {
                // A predecessor numbered no later than node is itself a candidate. A later one has
                // been linked already, so eval gives the least semidominator on its forest path.
                final DomNode followSemidominator = pred.getPreorder() <= node.getPreorder()
                    ? pred : pred.eval().getSemi();
                if (followSemidominator.getPreorder() < semidominator.getPreorder()) {
                    semidominator = followSemidominator;
                }
            }
            node.setSemi(semidominator);
            // node waits in its semidominator's bucket until that block takes its turn as a
            // parent.
            semidominator.getBucket().add(node);

            final DomNode parent = node.getParent();
            link(parent, node);

            // Build implicit and temporary dominator list
            for (final DomNode vParent : parent.getBucket()) {
                final DomNode evaluated = vParent.eval();
                if (evaluated.getSemi() == vParent.getSemi()) {
                    vParent.setIdom(parent);
                    continue;
                }
                // Deferred: node's idom equals the idom of evaluated, which is known only in the
                // second pass.
                vParent.setDom(evaluated);
            }
            parent.getBucket().clear();
        }

        final Map<BasicBlock, BasicBlock> result = new BlockStateMap<>(start.getGraph());
        for (int i = 1; i < nodes.length; ++i) {
            final DomNode node = nodes[i];
            if (node.getDom() != null) {
                // dom has a smaller preorder number, so its idom is already final at this point.
                node.setIdom(node.getDom().getIdom());
            }
            assert node.getIdom() != null : "No idom for " + node.getBlock();
            result.put(node.getBlock(), node.getIdom().getBlock());
        }
        return result;
    }

    private static void link(final DomNode root, final DomNode finger) {
        finger.setAncestor(root);
        finger.setLabel(finger);
    }

    /**
     * Iterative depth-first search from start over the edge set; it returns the nodes indexed by
     * preorder. The top block's successors are rescanned from the first each time it is on top, so
     * a successor seen before is added to preds again, and the set absorbs the duplicates. Each
     * unseen successor becomes a tree child and is entered at once. When none is unseen, the block
     * gets its postorder and is popped.
     */
    private DomNode[] buildDfsTree(final Map<BasicBlock, DomNode> domTree) {
        int order = 0;
        final DomNode root = new DomNode(start);
        domTree.put(start, root);
        root.setPreorder(order);

        // Traverse in preorder
        final List<BasicBlock> pending = new ArrayList<>();
        final List<DomNode> order2Node = new ArrayList<>();
        pending.add(start);
        order2Node.add(root);
        ++order;
        while (!pending.isEmpty()) {
            final BasicBlock source = pending.get(pending.size() - 1);
            final DomNode state = domTree.get(source);
            assert state != null : "No dom state for " + source;
            // Go with the next level
            final Iterator<BasicBlock> ni = dominance.successorsOf(source).iterator();
            while (true) {
                if (!ni.hasNext()) {
                    // All successors have been traversed for this node
                    state.setPostorder(order);
                    ++order;
                    pending.remove(pending.size() - 1);
                    break;
                }
                final BasicBlock nextBlk = ni.next();
                final DomNode nextState = domTree.get(nextBlk);
                // An edge back to start does not count as seen. start gets a second state as a
                // tree child, which replaces the root in domTree and can then receive an idom.
                if (nextState != null && nextState != root) {
                    nextState.getPreds().add(state);
                    continue;
                }
                final DomNode newState = new DomNode(nextBlk);
                newState.setParent(state);
                domTree.put(nextBlk, newState);
                pending.add(nextBlk);
                newState.setPreorder(order);
                order2Node.add(newState);
                ++order;
                break;
            }
        }

        return order2Node.toArray(new DomNode[order2Node.size()]);
    }

    /**
     * Returns SWITCH_DEFAULT for a default label. It returns null for a non-label, a
     * tool-generated label, or one resolving to a jump table, catch or finally block. Any other
     * label gives GOTO.
     */
    @Nullable
    private static EdgeType classifyEdge(final Statement node) {
        if (!(node instanceof LabelNode)) {
            return null;
        }
        final LabelNode label = ((LabelNode)node);
        if (label.isDefaultLabel()) {
            return EdgeType.SWITCH_DEFAULT;
        }
        if (label.isToolGenerated()) {
            return null;
        }

        if (label.resolveLabel() instanceof Block) {
            final Block subject = ((Block)label.resolveLabel());
            if (subject.isJumpTable() || subject.isCatch() || subject.isFinally()) {
                return null;
            }
        }

        return EdgeType.GOTO;
    }

    /**
     * In C++ scope a null type shows as "..." and any other type by toString; elsewhere the type
     * must be non-null and its display name is used.
     */
    private static String exceptionLabel(final TypeRef exceptionType, final Statement coveredNode) {
        if (coveredNode.getSymbolScope().isCpp()) {
            return exceptionType != null ? exceptionType.toString() : "...";
        }
        assert exceptionType != null : "Null exception type at " + coveredNode.getLocation();
        return exceptionType.getDisplayName();
    }

    private static boolean isThrowing(final Statement node) {
        if (node instanceof PairNode) {
            if (((PairNode)node).isCppExceptionCheck()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A catch block gives its caught type. An inline finally block is followed through the label
     * ending its enclosing body, and a body not ending in a label gives the unresolved type.
     * Revisiting a block returns null, which stops cycles.
     */
    private static TypeRef findCatchType(final Block catchBlock) {
        return findCatchTypeVisited(catchBlock, new VisitedSet());
    }

    @Nullable
    private static TypeRef findCatchTypeVisited(final Block catchBlock, final Set<Block> visited) {
        if (!visited.add(catchBlock)) {
            // A loop
            return null;
        }
        if (catchBlock.isCatch()) {
            return catchBlock.getCaughtType();
        }
        assert catchBlock.isInlineFinally();
        final Block enclosingBlock = catchBlock.getEnclosingBody();
        final Statement lastStatement = enclosingBlock.getStatement(enclosingBlock.getStatementCount() - 1);
        if (lastStatement instanceof LabelNode) {
            return findCatchTypeVisited(
                ((Block)((LabelNode)lastStatement).resolveLabel()),
                visited
            );
        }
        return TypeRef.UNRESOLVED_EXCEPTION;
    }

    /**
     * Dijkstra search from start over the edge set, then a walk back from end along parent links.
     * Leaving a block with more than one successor costs 1 and any other costs 0, so the path
     * passes the fewest branching blocks; ties go by block id. Example: start→A→B→end where only B
     * has two successors gives end a depth of 1. Returns an empty list when the set is empty or no
     * parent chain leads from end to start.
     */
    private FluentList<BranchEdge> findShortestPath() {
        if (dominance.isEmpty()) {
            return FluentArrayList.empty();
        }

        final Graph graph = start.getGraph();

        final Map<BasicBlock, BfsNode> depthMap = new BlockStateMap<>(graph);
        final Queue<BfsNode> queue = new PriorityQueue<>((st1, st2) -> {
            if (st1.depth != st2.depth) {
                return st1.depth - st2.depth;
            }
            // Just to have some tie-breaker; we have the same path length then
            return st1.node.compareIds(st2.node);
        });

        final NodeSet2 traversed = new NodeSet2(graph);
        final BfsNode root = new BfsNode(start);
        root.depth = 0;
        depthMap.put(start, root);
        queue.add(root);
        while (!queue.isEmpty()) {
            final BfsNode parent = queue.remove();
            if (!traversed.addNode(parent.node)) {
                continue;
            }

            // Counted with getSuccs, so successors outside the edge set still make a block
            // branching.
            final boolean skipSuccessorCost = parent.node.getSuccs().size() <= 1;
            final int cost = skipSuccessorCost ? 0 : 1;
            final Iterator<BasicBlock> si = dominance.successorsOf(parent.node).iterator();
            while (si.hasNext()) {
                final BasicBlock child = si.next();
                BfsNode subState = depthMap.get(child);
                // Remove before modifying the value
                if (subState != null) {
                    // The queue orders by depth, so an entry is taken out before its depth may
                    // change and put back afterwards.
                    queue.remove(subState);
                }
                // A fresh state for start replaces the root and is no longer marked traversed, so
                // a loop back to start can be traced and an end equal to start gets a parent.
                if (subState == null || subState == root) {
                    traversed.remove(child);
                    depthMap.put(child, subState = new BfsNode(child));
                }
                // Unreached entries have depth -1; otherwise only a strictly cheaper route
                // replaces the parent.
                if (subState.depth == -1 || parent.depth + cost < subState.depth) {
                    subState.depth = parent.depth + cost;
                    subState.parent = parent;
                }
                // Re-added even when unchanged; a block already expanded is skipped when it comes
                // out again.
                queue.add(subState);
            }
        }

        FluentList<BranchEdge> path = FluentArrayList.empty();
        BasicBlock curNode = end;
        while (true) {
            final BfsNode state = depthMap.get(curNode);
            // A block without a parent here means end was not reached from start.
            if (state == null || state.parent == null) {
                break;
            }
            final BasicBlock parentNode = state.parent.node;
            assert parentNode != curNode;

            path = path.prepend(new BranchEdge(parentNode, curNode));

            curNode = parentNode;
            // Stops at the first return to start, so when end equals start the path is one trip
            // around the loop.
            if (curNode == start) {
                return path;
            }
        }
        ProjectLogger.severe("Bad depth map; no entry for " + curNode);
        return FluentArrayList.empty();
    }
}
