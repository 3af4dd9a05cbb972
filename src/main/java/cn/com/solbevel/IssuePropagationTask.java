/*
 * Finds complete taint paths for root issues by a depth-limited search that grows from both ends.
 * Each run() pulls roots from the iterator, and processRoot seeds a left path at the source and a
 * right path at the sink. expandDataflows then extends one side at a time. Before it recurses, it
 * prunes with depth-budgeted summaries from pathBuilder.calc and with the edge confidence checks.
 * The NodeChain, both path lists and the two scratch tag sets are changed during the recursion and
 * restored after each successor, so one instance must not run on two threads at once.
 */
package cn.com.solbevel;

import java.io.PrintStream;
import java.util.BitSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.iterators.IteratorChain;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Worker that takes root issues from a shared iterator. For each root it grows a path from the
 * source side and one from the sink side until both ends reach terminal nodes. Each completed
 * meeting is recorded on the analyzer's edge for that pair.
 */
class IssuePropagationTask implements Runnable {
    /**
     * Supplies taintResult, edges, pathBuilder and the chain helpers used throughout the search.
     */
    final IssueCalculator analyzer;
    private PrintStream traceStream = null;
    /**
     * Computed once in the constructor, and every trace print below is guarded by this flag rather
     * than by the stream.
     */
    private boolean traceEnabled;
    /**
     * Counts the expandDataflows calls that get past the null check. processRoot subtracts a saved
     * value from it to report the number of expansions for each root.
     */
    private long expandCount;
    private final Iterator<TaintIssue> rootIterator;
    /**
     * Reusable tag sets for the constraint checks. They hold meaningful data only between their
     * clear() calls and the isCompatible test that follows.
     */
    private final TagSet scratchA;
    private final TagSet scratchB;
    /**
     * Reads the assertion status of IssueCalculator, not of this class.
     */
    private static final boolean assertionsDisabled = !IssueCalculator.class.desiredAssertionStatus();

    IssuePropagationTask(IssueCalculator analyzer, Iterator rootIterator) {
        this.traceEnabled = IssueCalculator.DEBUG && this.traceStream != null;
        this.expandCount = 0L;
        this.scratchA = new TagSet();
        this.scratchB = new TagSet();
        this.analyzer = analyzer;
        this.rootIterator = rootIterator;
    }

    @Override
    public void run() {
        // The finally closes the trace stream however the loop ends, including the early return on
        // the end flag and an exception from next() or checkTimeout.
        try {
            TaintIssue root;
            // The loop stops only when next() returns null. The iterator must signal the end this
            // way rather than through hasNext().
            while((root = this.rootIterator.next()) != null) {
                AnalysisEngine.checkTimeout();
                // The end flag stops this worker entirely. Any roots still in the iterator are
                // left unprocessed.
                if(ReloadingConfigHolder.isDataFlowResultEnd()){
                    LoggerHolder.getLogger().error("数据流结果输出超时");
                    return;
                }
                try {
                    this.processRoot(root);
                } catch (Exception | AssertionError ex) {
                    // A failure on one root never stops the worker. The counter is shared and
                    // grows on every failure, so only the first 20 failures overall are logged.
                    if(IssueCalculator.counter.getAndIncrement() >= 20) {
                        continue;
                    }
                    // The root is passed as the log argument so the failing issue can be
                    // identified.
                    ProjectLogger.fine(20374, ex, new Object[]{root});
                }
            }
        } finally {
            if(this.traceStream != null) {
                this.traceStream.close();
            }

        }

    }

    /**
     * Progress and profiling are counted once per root, even when the root is then skipped because
     * a node is missing.
     */
    private void processRoot(TaintIssue root) {
        ScanProgress.step();
        Profiler.incrementCounter("Taint.IssueCalculator.processRoot");
        // accept finds each end's node in taintResult. These two nodes are the first left and
        // right nodes the search expands.
        TaintNode startNode = root.source.accept(this.analyzer.taintResult);
        TaintNode endNode = root.sink.accept(this.analyzer.taintResult);
        // A root whose source or sink has no node in taintResult is skipped without logging.
        if(startNode != null && endNode != null) {
            // The left path grows from the source and the right path from the sink. Each starts
            // with its own end entry.
            LinkedList leftPath = new LinkedList(Collections.singletonList(root.source));
            LinkedList rightPath = new LinkedList(Collections.singletonList(root.sink));
            // The chain is built in order: the source's propagation, then the root path's nodes,
            // then the sink's propagation. expandDataflows later adds at the head when growing
            // left and at the tail when growing right.
            NodeChain chain = new NodeChain();
            this.analyzer.propagateForward(root.source, chain);
            IssueCalculator.appendNodes(root.path, chain);
            this.analyzer.propagateForward(root.sink, chain);
            // These are the running totals passed into the search. Weight is the product of the
            // three products; length is the sum of the three flagged counts. When both paths meet,
            // the length must equal the size of the collected node list.
            float totalWeight = root.source.getTaintSet().getProduct() * root.path.getProduct() * root.sink.getTaintSet().getProduct();
            // For example, flagged counts of 1, 3 and 1 give an initial length of 5, and products
            // of 0.9, 0.5 and 1.0 give a weight of 0.45.
            int initialLength = root.source.getTaintSet().countFlagged() + root.path.countFlagged() + root.sink.getTaintSet().countFlagged();
            // Wall-clock time is measured only to warn about slow roots below.
            long startTime = System.currentTimeMillis();
            // Saved so the trace can print how many expansions this root needed.
            long expandStart = this.expandCount;
            if(this.traceEnabled) {
                this.traceStream.println(new StringBuilder("Start: ").append(root).toString());
            }

            // Both sides start at depth 1, with no keys checked and no parent key.
            this.expandDataflows(leftPath, rightPath, new BitSet(), root.path, chain, startNode, endNode, 1, 1, initialLength, totalWeight, (TaintKey)null);
            if(this.traceEnabled) {
                this.traceStream.println(new StringBuilder("End: ").append(this.expandCount - expandStart).append('\n').toString());
            }

            long elapsed = System.currentTimeMillis() - startTime;
            // The duration is logged in whole minutes by integer division. For example, 90000 ms
            // logs 1 and 50000 ms logs 0.
            if(elapsed > IssueCalculator.ttlMillis) {
                ProjectLogger.warning(20375, root, Long.valueOf(elapsed / 60000L));
            }

        }
    }

    // Extends the left or the right path until both ends meet; returns the number of hits recorded.
    private int expandDataflows(LinkedList<TaintPath> leftPath, LinkedList<TaintPath> rightPath, BitSet checked, ElementList expandedNodes, NodeChain chain, TaintNode leftNode, TaintNode rightNode, int leftDepth, int rightDepth, int currentLength, float currentWeight, TaintKey parentLeftKey) {
        // If either end has no node, nothing can be recorded.
        if(leftNode != null && rightNode != null) {
            // The trace line shows the two depths. The branch results below are appended to the
            // same line, and the finally ends it.
            if(this.traceEnabled) {
                this.traceStream.print(new StringBuilder("expandDataflows(").append(leftDepth).append(", ").append(rightDepth).append(")").toString());
            }

            Profiler.incrementCounter("Taint.IssueCalculator.expandDataflows");
            // Incremented for every expansion attempt with both nodes present, including attempts
            // that are pruned at once.
            ++this.expandCount;
            int edgesAdded = 0;
            // Starts true and turns false only once the left node is terminal. It then decides
            // which pruning branch runs, which side chooseIterator grows, and which push and undo
            // steps apply.
            boolean isLeftNode = true;

            try {
                int edgesAdded1;
                // The left side grows first. Once it reaches a EndpointNode it stays fixed, and the right
                // side grows instead.
                if(leftNode instanceof EndpointNode) {
                    isLeftNode = false;
                    // Both ends are terminal, so the paths meet. The hit is recorded on the edge
                    // between the two keys, but only if the right path's filter accepts the tags
                    // collected from the chain.
                    if(rightNode instanceof EndpointNode) {
                        TaintPath chainRes = leftPath.getLast();
                        TaintPath edge = rightPath.getLast();
                        // The last entry of each path is the one that reached the terminal node,
                        // and pathBuilder.getKey turns each into a key. addEdge is called for the
                        // key pair before the filter check, so the edge is fetched even when the
                        // hit is then rejected.
                        TaintEdge nodes = this.analyzer.edges.addEdge(this.analyzer.pathBuilder.getKey(chainRes, (EndpointNode)leftNode), this.analyzer.pathBuilder.getKey(edge, (EndpointNode)rightNode));
                        // A fresh set rather than a scratch set, because it is passed on to
                        // addToGraph along with the node list.
                        TagSet idx = new TagSet();
                        IssueCalculator.visitPath(chain, idx);
                        // The filter comes only from the right path's last entry, and a null
                        // filter accepts any tags.
                        RuleSetFilter cnstr = edge.getSource();
                        if(cnstr != null && !cnstr.test(idx)) {
                            return 0;
                        }

                        // collectNodes builds the node list from both paths and the root's
                        // expanded nodes.
                        List nodeList = this.analyzer.collectNodes(leftPath, rightPath, expandedNodes);
                        // Checks that the incrementally tracked length matches the nodes that were
                        // actually collected.
                        if(!assertionsDisabled && currentLength != nodeList.size()) {
                            throw new AssertionError(new StringBuilder("Inconsistent length calculations: ").append(currentLength).append(" / ").append(nodeList.size()).toString());
                        }

                        // addToGraph reports whether the hit was taken, and only then does this
                        // branch count 1.
                        if(nodes.addToGraph(nodeList, currentWeight, idx)) {
                            if(this.traceEnabled) {
                                this.traceStream.print(new StringBuilder(" : hit : ").append(nodes).toString());
                            }

                            edgesAdded1 = 1;
                        } else {
                            edgesAdded1 = 0;
                        }

                        return edgesAdded1;
                    }

                    // A non-terminal side that has reached the depth limit cannot grow further, so
                    // no hits.
                    if(rightDepth == LocationUtils.defaultDepth) {
                        return edgesAdded;
                    }
                } else if(leftDepth == LocationUtils.defaultDepth) {
                    return edgesAdded;
                }

                // Depths never exceed defaultDepth here. The else branch is asserted unreachable.
                if(rightDepth <= LocationUtils.defaultDepth && leftDepth <= LocationUtils.defaultDepth) {
                    // Copy before marking keys. Marks made here are then seen by deeper calls but
                    // not by the caller or by sibling branches.
                    BitSet chainRes1 = new BitSet();
                    chainRes1.or(checked);
                    checked = chainRes1;
                    // Summaries are requested only up to the depth budget that this side has left.
                    TaintSet edge1 = rightNode == null?null:this.analyzer.pathBuilder.calc(rightNode, LocationUtils.defaultDepth - rightDepth);
                    edgesAdded1 = 0;
                    // Pruning step. Expansion continues only if at least one left key, paired with
                    // a reachable right key, passes the constraint and confidence checks. Keys
                    // with no passing pair are marked checked so that deeper calls skip them.
                    if(isLeftNode) {
                        // The budget is defaultDepth minus leftDepth. For example, with a limit of
                        // 5 at depth 2, the budget passed is 3.
                        TaintSet key = this.analyzer.pathBuilder.calc(leftNode, LocationUtils.defaultDepth - leftDepth);
                        TaintKey result1 = null;
                        leftloop:
                        for(TaintKey leftKey : key.keys()) {
                            if(!checked.get(leftKey.id)) {
                                for(TaintRecord thisRecord : key.recordsOf(leftKey)) {
                                    // A record is usable only if its own depth fits in what is
                                    // left of the left budget. For example, depth 2 at leftDepth 3
                                    // with a limit of 5 fits exactly.
                                    if(thisRecord.depth + leftDepth <= LocationUtils.defaultDepth) {
                                        // An iterable right node is checked against every
                                        // summarized right key. A terminal right node is checked
                                        // only against the key of its fixed last path entry.
                                        if(rightNode instanceof TaintIterable) {
                                            for(TaintKey parentResultKey : edge1.keys()) {
                                                TaintEdge nodes1 = null;
                                                for(TaintRecord parentRecord : edge1.recordsOf(parentResultKey)) {
                                                    // The same depth rule applies to the right record
                                                    // against rightDepth.
                                                    if(parentRecord.depth + rightDepth <= LocationUtils.defaultDepth) {
                                                        // Keys with no constraint skip the tag check and go
                                                        // straight to the confidence test.
                                                        if(parentResultKey.constraint != null) {
                                                            // The scratch sets are shared per worker and reused.
                                                            // They are cleared here and used up before any
                                                            // recursive call.
                                                            this.scratchA.clear();
                                                            this.scratchB.clear();
                                                            // Order matters because each removeAll affects only
                                                            // what was added before it. The left record's sets
                                                            // go in first, then the chain tags, then the right
                                                            // record's sets.
                                                            this.scratchA.addAll(thisRecord.negStart);
                                                            this.scratchA.removeAll(thisRecord.posEnd);
                                                            IssueCalculator.visitPath(chain, this.scratchA);
                                                            this.scratchA.addAll(parentRecord.negStart);
                                                            this.scratchA.removeAll(parentRecord.posEnd);
                                                            this.scratchB.addAll(thisRecord.posStart);
                                                            IssueCalculator.visitPath(chain, this.scratchB);
                                                            this.scratchB.removeAll(parentRecord.negEnd);
                                                            this.scratchB.addAll(parentRecord.posStart);
                                                            // scratchA is built from the records' neg sets and
                                                            // scratchB from their pos sets. When they fail the
                                                            // test, the loop moves on to the next right record.
                                                            if(!parentResultKey.constraint.isCompatible(this.scratchA, this.scratchB)) {
                                                                continue;
                                                            }
                                                        }

                                                        // The edge is looked up lazily: once per right key,
                                                        // and only after some record passes the constraint.
                                                        if(nodes1 == null) {
                                                            nodes1 = this.analyzer.edges.addEdge(leftKey, parentResultKey);
                                                        }

                                                        // Projected length adds both offsets; projected
                                                        // weight multiplies both weights. For example,
                                                        // length 3 with offsets 1 and 2 gives 6, and weight
                                                        // 0.5 × 0.8 × 0.5 gives 0.2.
                                                        if(nodes1.checkConfidence(currentLength + thisRecord.offset + parentRecord.offset, currentWeight * thisRecord.weight * parentRecord.weight)) {
                                                            edgesAdded1 = 1;
                                                            result1 = parentResultKey;
                                                            if(this.traceEnabled) {
                                                                this.traceStream.print(new StringBuilder(" : fwd.a(").append(currentLength).append(", ").append(currentWeight).append(", ").append(chain).append(", ").append(parentResultKey.constraint).append(", ").append(nodes1).append(", ").append(thisRecord).append(", ").append(parentRecord).append(")").toString());
                                                            }
                                                            // Leaving both loops skips the checked.set below, so
                                                            // a key that passed stays unchecked for deeper
                                                            // calls.
                                                            break leftloop;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // A right side that cannot be iterated must be
                                            // terminal.
                                            if(!assertionsDisabled && !(rightNode instanceof EndpointNode)) {
                                                throw new AssertionError();
                                            }

                                            // The right path's last entry carries the terminal
                                            // right side's filter, which is used here in place of
                                            // a key constraint.
                                            TaintPath existingRec = rightPath.getLast();
                                            if(existingRec.getSource() != null) {
                                                this.scratchA.clear();
                                                this.scratchB.clear();
                                                this.scratchA.addAll(thisRecord.negStart);
                                                this.scratchA.removeAll(thisRecord.posEnd);
                                                IssueCalculator.visitPath(chain, this.scratchA);
                                                this.scratchB.addAll(thisRecord.posStart);
                                                IssueCalculator.visitPath(chain, this.scratchB);
                                                // Only the left record and the chain contribute
                                                // tags, because the terminal right side has no
                                                // record.
                                                if(!existingRec.getSource().isCompatible(this.scratchA, this.scratchB)) {
                                                    continue;
                                                }
                                            }

                                            // The right key is taken from the last entry of the
                                            // right path, because that end no longer grows.
                                            TaintKey idx1 = this.analyzer.pathBuilder.getKey(existingRec, (EndpointNode)rightNode);
                                            TaintEdge nodes1 = this.analyzer.edges.addEdge(leftKey, idx1);
                                            // The projected length and weight include only the
                                            // left record's offset and weight.
                                            if(nodes1.checkConfidence(currentLength + thisRecord.offset, currentWeight * thisRecord.weight)) {
                                                edgesAdded1 = 1;
                                                result1 = idx1;
                                                if(this.traceEnabled) {
                                                    this.traceStream.print(new StringBuilder(" : fwd.b(").append(currentLength).append(", ").append(currentWeight).append(", ").append(chain).append(", ").append(existingRec.getSource()).append(", ").append(nodes1).append(", ").append(thisRecord).append(")").toString());
                                                }
                                                break leftloop;
                                            }
                                        }
                                    }
                                }

                                // Reached only when no record of this key passed, because success
                                // leaves through break leftloop.
                                checked.set(leftKey.id);
                            }
                        }

                        // Set to the matching right key, or null if none matched. In this method
                        // the value only decides which keys produce the ess(...) trace lines.
                        parentLeftKey = result1;
                    } else {
                        // The left end is terminal here, so only the right side's keys need
                        // checking.
                        TaintPath leftLast = leftPath.getLast();
                        // Built lazily below, so getKey runs only if some right record gets past
                        // the depth and constraint checks.
                        TaintKey leftKey = null;
                        if(edge1 != null) {
                            rightloop:
                            for(TaintKey rightKey : edge1.keys()) {
                                // A key marked by an ancestor is skipped. The trace notes it only
                                // when it is the key the previous level matched.
                                if(checked.get(rightKey.id)) {
                                    if(this.traceEnabled && rightKey == parentLeftKey) {
                                        this.traceStream.print(" ess(unreachable) ");
                                    }
                                } else {
                                    TaintEdge nodes1 = null;
                                    for(TaintRecord record : edge1.recordsOf(rightKey)) {
                                        // Records too deep for the remaining right budget are
                                        // skipped. For example, depth 3 at rightDepth 3 with a
                                        // limit of 5 gives 6, which exceeds the limit.
                                        if(record.depth + rightDepth > LocationUtils.defaultDepth) {
                                            if(this.traceEnabled && rightKey == parentLeftKey) {
                                                this.traceStream.print(new StringBuilder(" ess(depth, ").append(record).append(") ").toString());
                                            }
                                        } else {
                                            // Unlike the left branch, the chain tags go in before
                                            // the record's sets, so posEnd and negEnd can also
                                            // remove chain tags.
                                            if(rightKey.constraint != null) {
                                                this.scratchA.clear();
                                                this.scratchB.clear();
                                                IssueCalculator.visitPath(chain, this.scratchA);
                                                this.scratchA.addAll(record.negStart);
                                                this.scratchA.removeAll(record.posEnd);
                                                IssueCalculator.visitPath(chain, this.scratchB);
                                                this.scratchB.removeAll(record.negEnd);
                                                this.scratchB.addAll(record.posStart);
                                                if(!rightKey.constraint.isCompatible(this.scratchA, this.scratchB)) {
                                                    if(this.traceEnabled && rightKey == parentLeftKey) {
                                                        this.traceStream.print(new StringBuilder(" ess(cond, ").append(rightKey.constraint).append(", ").append(chain).append(", ").append(record).append(") ").toString());
                                                    }
                                                    continue;
                                                }
                                            }

                                            // The left key is built once and only when it is first
                                            // needed.
                                            if(leftKey == null) {
                                                leftKey = this.analyzer.pathBuilder.getKey(leftLast, (EndpointNode)leftNode);
                                            }

                                            if(nodes1 == null) {
                                                nodes1 = this.analyzer.edges.addEdge(leftKey, rightKey);
                                            }

                                            // The projected values use only the right record,
                                            // because the terminal left side adds nothing more.
                                            if(nodes1.checkConfidence(currentLength + record.offset, currentWeight * record.weight)) {
                                                edgesAdded1 = 1;
                                                // Passed to the deeper calls as their parentLeftKey.
                                                parentLeftKey = rightKey;
                                                if(this.traceEnabled) {
                                                    this.traceStream.print(new StringBuilder(" : fwd.c(").append(currentLength).append(", ").append(currentWeight).append(", ").append(chain).append(", ").append(rightKey.constraint).append(", ").append(nodes1).append(", ").append(record).append(")").toString());
                                                }
                                                break rightloop;
                                            }

                                            if(this.traceEnabled && rightKey == parentLeftKey) {
                                                this.traceStream.print(new StringBuilder(" ess(pwa, ").append(currentLength).append(", ").append(currentWeight).append(", ").append(chain).append(", ").append(rightKey.constraint).append(", ").append(nodes1).append(", ").append(record).append(")").toString());
                                            }
                                        }
                                    }

                                    // Reached only when every record of this key failed, because
                                    // success leaves through break rightloop first.
                                    checked.set(rightKey.id);
                                }
                            }
                        }
                    }

                    // No key pair can still pass, so this branch ends without expanding.
                    if(edgesAdded1 == 0) {
                        return edgesAdded;
                    }
                } else {
                    // Reached only if a depth exceeds the limit. With assertions off, the branch
                    // returns no hits.
                    if(!assertionsDisabled) {
                        throw new AssertionError();
                    }

                    return 0;
                }
            } finally {
                // Ends the trace line whichever return was taken inside the try.
                if(this.traceEnabled) {
                    this.traceStream.println();
                }

            }

            // The hit count returned is the sum over all successor branches.
            edgesAdded = 0;
            // Yields the successors of the side that is still growing, possibly filtered by the
            // platform rules in chooseIterator.
            Iterator iterator = this.chooseIterator(isLeftNode, leftNode, rightNode, leftPath, rightPath, expandedNodes);

            while(iterator.hasNext()) {
                TaintPath nextPath = (TaintPath)iterator.next();
                // The successor's node may be null. The recursive call then returns 0 at once,
                // after the path and chain were already pushed, and the undo below still runs.
                TaintNode nextNode = nextPath.accept(this.analyzer.taintResult);
                ChainNode linked;
                if(isLeftNode) {
                    // For the left side, linked is the node just added at the chain head. For the
                    // right side, it is the tail as it was before the push. A null link means
                    // there is nothing to unlink on the left, and an empty chain before the push
                    // on the right.
                    linked = this.analyzer.propagateReverse(nextPath, chain);
                    leftPath.addLast(nextPath);
                } else {
                    linked = this.analyzer.propagateForward(nextPath, chain);
                    rightPath.addLast(nextPath);
                }

                // Only the side being grown gains depth. Length adds that entry's flagged count,
                // and weight multiplies by its product.
                edgesAdded += this.expandDataflows(leftPath, rightPath, checked, expandedNodes, chain, isLeftNode?nextNode:leftNode, isLeftNode?rightNode:nextNode, isLeftNode?leftDepth + 1:leftDepth, isLeftNode?rightDepth:rightDepth + 1, currentLength + nextPath.getTaintSet().countFlagged(), currentWeight * nextPath.getTaintSet().getProduct(), parentLeftKey);
                // Undo the push so the next successor starts from the same path and chain state.
                if(isLeftNode) {
                    if(linked != null) {
                        // The node added at the head is removed. If its successor is END_NODE, the
                        // chain becomes empty.
                        if(linked.getNext() == IssueCalculator.END_NODE) {
                            chain.setHead((ChainNode)null);
                            chain.setTail((ChainNode)null);
                        } else {
                            chain.setHead(linked.getNext());
                        }

                        // Detaching the removed node leaves it with no link back into the chain.
                        linked.setNext((ChainNode)null);
                    }

                    // Popped after the chain is restored, so both return to their state before
                    // this successor.
                    leftPath.removeLast();
                } else {
                    if(linked != null) {
                        // Everything after the saved tail is cut off, and END_NODE terminates the
                        // chain again. A null link means the chain was empty before, so it is
                        // emptied again.
                        chain.getTail().setNext((ChainNode)null);
                        chain.setTail(linked);
                        linked.setNext(IssueCalculator.END_NODE);
                    } else {
                        // Even if the chain was empty before, the push may have set a tail, so its
                        // link is cleared before both ends are reset.
                        if(chain.getTail() != null) {
                            chain.getTail().setNext((ChainNode)null);
                        }

                        chain.setHead((ChainNode)null);
                        chain.setTail((ChainNode)null);
                    }

                    rightPath.removeLast();
                }
            }

            // Zero when no successor recorded a hit, even if the pruning let this branch through.
            return edgesAdded;
        } else {
            return 0;
        }
    }

    /**
     * Returns all successors unless every test below passes. In that case it returns only the
     * origins that shouldSkipPlatform keeps, chained in the map's iteration order.
     */
    private Iterator<TaintPath> chooseIterator(boolean isLeftNode, TaintNode leftNode, TaintNode rightNode, LinkedList<TaintPath> leftPath, LinkedList<TaintPath> rightPath, ElementList expandedNodes) {
        // Only a side that is still growing reaches here, so it is never a terminal EndpointNode.
        TaintIterable cur = (TaintIterable)(isLeftNode?leftNode:rightNode);
        // Successors are filtered only when growing through a PathSet directly after a FieldRead
        // that shouldSkipByGuid selects. Every other case follows all successors.
        if(!(cur instanceof PathSet)) {
            return cur.iterator();
        } else {
            // The last entry of the growing side's path, which is the step that led to cur.
            TaintPath prev = this.lastEntry(isLeftNode, leftPath, rightPath);
            if(prev == null) {
                return cur.iterator();
            } else if(!(prev instanceof FieldRead)) {
                return cur.iterator();
            } else if(!this.shouldSkipByGuid((FieldRead)prev)) {
                return cur.iterator();
            } else {
                // The function of the step before prev, compared with each origin's function
                // below.
                FunctionDescriptor prevModule = this.previousModule(isLeftNode, leftPath, rightPath, expandedNodes);
                if(prevModule == null) {
                    return cur.iterator();
                } else {
                    // Only follow origins whose platform jump is allowed from the previous function
                    Map origins = ((PathSet)cur).getOrigins();
                    // Chains the allowed origins' lists without copying them. If no origin is
                    // allowed, the chain yields nothing and the branch records no hits.
                    IteratorChain iteratorChain = new IteratorChain();
                    Iterator entryIterator = origins.entrySet().iterator();

                    while(entryIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry)entryIterator.next();
                        // Origins are keyed by their function, and each value is a Pair whose
                        // right side holds the successor entries.
                        FunctionDescriptor module = (FunctionDescriptor)entry.getKey();
                        if(this.shouldSkipPlatform(module, prevModule)) {
                            continue;
                        }

                        // Each allowed origin contributes the list held on the right of its pair.
                        iteratorChain.addIterator(((List)((Pair)entry.getValue()).getRight()).iterator());
                    }

                    return iteratorChain;
                }
            }
        }
    }

    /**
     * Returns true to drop an origin. A jump from Java to Java is never dropped.
     */
    private boolean shouldSkipPlatform(FunctionDescriptor module, FunctionDescriptor prevModule) {
        boolean isJavaCUrrent = module.getLanguage() == Language2.JAVA;
        boolean isJavaPrev = prevModule.getLanguage() == Language2.JAVA;
        if(isJavaCUrrent && isJavaPrev) {
            return false;
        } else {
            // Each side's file path, in platform-neutral form, counts as a template when
            // TemplatePathUtil knows its type.
            String currentTemplate = module.getLocation().getFile().getPlatformNeutralString();
            boolean isTemplateCurrent = TemplatePathUtil.isKnownType(currentTemplate);
            String prevTemplate = prevModule.getLocation().getFile().getPlatformNeutralString();
            boolean isTemplatePre = TemplatePathUtil.isKnownType(prevTemplate);
            // A move between two different template files is dropped when
            // getJumpTemplateToTemplate is false. A move within the same template file is never
            // dropped by this test.
            if(!ScanConfig.getJumpTemplateToTemplate() && isTemplatePre && isTemplateCurrent && !prevTemplate.equals(currentTemplate)) {
                return true;
            } else if(!ScanConfig.getJumpTemplateToJava() && isJavaPrev && isTemplateCurrent) {
                return true;
            } else if(isTemplatePre && isJavaCUrrent) {
                // A jump from a template to Java is dropped if that jump is disabled. Otherwise it
                // is dropped only when neither JSP flag is set and TemplatePathUtil.matches fails.
                return !ScanConfig.getJumpJavaToTemplate()?true:(!ScanConfig.getShowPossibleErrorPathOfJsp() && !ScanConfig.getShowPossibleErrorPathOfJspInLow()?!TemplatePathUtil.matches(module, prevTemplate):false);
            } else {
                // Any other pairing, such as a move between two non-Java functions outside known
                // templates, is kept.
                return false;
            }
        }
    }

    /**
     * Only a field read whose owner is a SingletonDescriptor with a rule can be selected. Two
     * GUIDs each have their own flag. Every other GUID, including null, falls under JumpBit4.
     */
    private boolean shouldSkipByGuid(FieldRead fieldRead) {
        // Only the owner's rule id matters, and the field itself is not inspected.
        ClassDescriptor owner = fieldRead.getOwner();
        if(!(owner instanceof SingletonDescriptor)) {
            return false;
        } else {
            TypeRule rule = ((SingletonDescriptor)owner).getRule();
            if(rule == null) {
                return false;
            } else {
                String guid = rule.getId();
                boolean guid1 = "4775FC66-5546-4A1C-AFB2-C56621ABEED5".equals(guid);
                if(!ScanConfig.getJumpBit1() && guid1) {
                    return true;
                } else {
                    boolean guid2 = "F1489AB2-DCF7-4785-AFDC-84575072B07A".equals(guid);
                    if(!ScanConfig.getJumpBit2() && guid2) {
                        return true;
                    } else {
                        // With getJumpBit4 off, a rule with any other id makes this return true,
                        // so that flag acts as the default switch.
                        boolean guid4 = !guid1 && !guid2;
                        return !ScanConfig.getJumpBit4() && guid4;
                    }
                }
            }
        }
    }

    /**
     * getLast throws on an empty list. Both paths always hold at least their start entry during
     * the search, because each push is undone only after its recursive call.
     */
    private TaintPath lastEntry(boolean isLeftNode, LinkedList<TaintPath> leftPath, LinkedList<TaintPath> rightPath) {
        TaintPath entry = null;
        if(isLeftNode) {
            entry = leftPath.getLast();
        } else {
            entry = rightPath.getLast();
        }

        return entry;
    }

    /**
     * Returns the owner of the element just before the current end of the side being grown. A side
     * holding only its start entry uses the root path instead: its first element for the left
     * side, its last for the right. Returns null if any step is missing.
     */
    private FunctionDescriptor previousModule(boolean isLeftNode, LinkedList<TaintPath> leftPath, LinkedList<TaintPath> rightPath, ElementList expandedNodes) {
        ListElement listElement = null;
        if(isLeftNode) {
            if(leftPath.size() < 2) {
                if(expandedNodes.isEmpty()) {
                    return null;
                }

                listElement = expandedNodes.first();
            } else {
                // The entry before the last. For example, with the path [a, b, c] that is b, and
                // the last element of its taint set is used on either side.
                TaintPath matchingPath = leftPath.get(leftPath.size() - 2);
                if(matchingPath == null) {
                    return null;
                }

                ElementList taintSet = matchingPath.getTaintSet();
                if(taintSet == null) {
                    return null;
                }

                listElement = taintSet.last();
            }
        } else if(rightPath.size() < 2) {
            if(expandedNodes.isEmpty()) {
                return null;
            }

            listElement = expandedNodes.last();
        } else {
            TaintPath matchingPath = rightPath.get(rightPath.size() - 2);
            if(matchingPath == null) {
                return null;
            }

            ElementList taintSet = matchingPath.getTaintSet();
            if(taintSet == null) {
                return null;
            }

            listElement = taintSet.last();
        }

        if(listElement == null) {
            return null;
        } else {
            // getOwner gives the function that holds the element.
            return listElement.getOwner();
        }
    }
}
