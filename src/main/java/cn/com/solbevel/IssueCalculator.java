/*
 * Turns the finished taint model into a sorted list of dataflow issues. Propagation runs on a
 * thread pool over the model's roots and fills the shared edge set, while tag chains and events
 * are cached per element. Afterwards the caches are dropped, edges without a graph are pruned, and
 * prioritized terminal edges are paired and merged. The remaining edges are then grouped by flow
 * key, giving one issue per group. The chain helpers build signed tag chains whose tails can be
 * linked into a caller's chain and ended by a shared sentinel node.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import com.google.common.collect.MapMaker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

public final class IssueCalculator {
    static final boolean DEBUG = false;
    public static final String ISSUE_COUNT_KEY = "Taint.issueCount";
    final TaintModel taintResult;
    final EdgeSet edges;
    /**
     * Weakly keyed cache of each element's signed tag chain; cached nodes are shared, so callers
     * are only given copies.
     */
    private ConcurrentMap<ListElement, NodeChain> pathCache;
    TaintCalculator pathBuilder;
    /**
     * Maps each marked element to its event, so repeated visits reuse one instance.
     */
    private ConcurrentHashMap<ListElement, TaintEvent> nodeCache;
    static final long ttlMillis = 1800000L;
    static AtomicInteger counter;
    /**
     * Shared sentinel that ends linked chains; walkers stop on it as well as on null.
     */
    static final ChainNode END_NODE;

    public IssueCalculator(TaintModel taintResult) {
        this.edges = new EdgeSet();
        this.pathCache = (new MapMaker()).weakKeys().makeMap();
        this.nodeCache = new ConcurrentHashMap();
        if(taintResult == null) {
            throw new NullPointerException();
        } else {
            this.taintResult = taintResult;
            this.pathBuilder = new TaintCalculator(taintResult);
        }
    }

    @NotNull
    public List<DataflowPath> calculateIssues() {
        try (ScopedTimer scope = Profiler.startScope("Taint.IssueCalculator.calculateIssues")) {
            SkyContextHolder.getSkyContext().getScanTask().setCancelled(true);
            // The left of the pair is the root count, which sizes the progress phase; the right
            // iterates the roots to propagate.
            Pair roots = this.taintResult.computeRoots();

            ScanProgress.beginCountedPhase(ScanPhase.TAINTPROPAGATIONCOMPLETE, ((Integer)roots.getLeft()).intValue());
            this.runPropagation((Iterator)roots.getRight());

            // Once propagation returns, only the edges are needed, so the caches, path builder and
            // model data are released.
            this.pathCache = null;
            this.nodeCache = null;
            this.pathBuilder.clearCache();
            this.pathBuilder = null;
            this.taintResult.clearAll();
            this.edges.prune();
            this.pairTerminals();

            // group the surviving edges by flow key; each group becomes one issue
            Map groups = new HashMap();
            Iterator iter = this.edges.iterator();

            // Each visited edge is removed from the map; edges without a graph are dropped rather
            // than grouped.
            while(iter.hasNext()) {
                TaintEdge edge = (TaintEdge)iter.next();
                if(edge.getGraph() != null) {
                    FlowKey flowKey0 = new FlowKey(edge);
                    ArrayList flowKeys = (ArrayList)groups.get(flowKey0);
                    if(flowKeys == null) {
                        groups.put(flowKey0, flowKeys = new ArrayList(1));
                        // The issue counter advances once per new group, not once per edge.
                        Profiler.incrementCounter("Taint.issueCount");
                    }

                    flowKeys.add(edge);
                }

                iter.remove();
            }

            this.edges.clear();
            // Keys are sorted so issues come out in a stable order; each group is removed and its
            // key slot nulled as it is consumed.
            FlowKey[] flowKeys1 = (FlowKey[])groups.keySet().toArray(new FlowKey[groups.size()]);
            Arrays.sort(flowKeys1);
            ArrayList issues = new ArrayList(groups.size());

            for(int i = 0; i < flowKeys1.length; ++i) {
                ArrayList value = (ArrayList)groups.remove(flowKeys1[i]);
                flowKeys1[i] = null;

                assert value != null && !value.isEmpty();

                // A group with several edges still yields a single issue, taken from the
                // lowest-ordered edge; edges sorting A < B give only A's issue.
                if(value.size() == 1) {
                    TaintEdge single = (TaintEdge)value.get(0);
                    DataflowPath pathInstance = single.createIssue();
                    issues.add(pathInstance);
                } else {
                    TaintEdge[] egdes = (TaintEdge[])value.toArray(new TaintEdge[value.size()]);
                    Arrays.sort(egdes);
                    DataflowPath issue = egdes[0].createIssue();
                    issues.add(issue);
                }
            }

            return issues;
        }
    }

    /**
     * Logs a failed task as a warning; the task argument is not used.
     */
    private void logError(Throwable t, Runnable r) {
        ProjectLogger.warning(1, t, new Object[0]);
    }

    /**
     * The pool builds a propagation task over the root iterator and routes failures to the logger.
     */
    public void runPropagation(Iterator<TaintIssue> iter) {
        ThreadPools.executeSupplied("IssueCalculator", "IssueCalculation", () -> {
            return new IssuePropagationTask(this, iter);
        }, this::logError);
    }

    /**
     * Replays a chain onto the tag set: positive nodes add their tag and the other nodes remove
     * theirs. For example, +a then -b applied to a set holding b adds a and removes b. Stops at
     * null or the end sentinel, or logs and stops once 200 nodes have been applied.
     */
    static void visitPath(NodeChain chain, TagSet tags) {
        ChainNode n = chain.getHead();
        int count = 0;

        while(n != null && n != END_NODE) {
            ++count;
            // give up on overly long chains
            if(count > 200) {
                ProjectLogger.fine(20376, new Object[0]);
                break;
            }

            if(n instanceof PositiveNode) {
                tags.add(n.getFact());
            } else {
                tags.remove(n.getFact());
            }

            n = n.getNext();
        }

    }

    /**
     * Walks the path's elements from last to first and prepends each element's chain copy, so the
     * chain ends up in forward order. Returns the tail of the first non-empty copy, which comes
     * from the rearmost contributing element and links straight into the old head; returns null if
     * nothing was added.
     */
    ChainNode propagateReverse(TaintPath path, NodeChain chain) {
        ElementList ts = path.getTaintSet();
        ChainNode result = null;
        ListIterator it = ts.listIterator(ts.size());

        while(it.hasPrevious()) {
            ListElement r = (ListElement)it.previous();
            ChainNode n = this.propagateNode(r, chain);
            result = result == null?n:result;
        }

        return result;
    }

    /**
     * Prepends a fresh copy of the element's chain. The copy's tail links to the old head, or to
     * the end sentinel when the chain was empty, and the chain's tail is set only if it had none.
     * Returns the copy's tail, which is null for an element with no tags.
     */
    ChainNode propagateNode(ListElement r, NodeChain chain) {
        NodeChain p = this.computePath(r);
        if(p.getHead() != null) {
            p.getTail().setNext(chain.getHead() == null?END_NODE:chain.getHead());
            chain.setHead(p.getHead());
            if(chain.getTail() == null) {
                chain.setTail(p.getTail());
            }
        }

        return p.getTail();
    }

    /**
     * Appends each element's chain copy in order. Returns the chain's tail from before the append,
     * which is the node after which the new part starts, or null if the chain was empty.
     */
    ChainNode propagateForward(TaintPath path, NodeChain chain) {
        ChainNode result = chain.getTail();

        ListElement r;
        for(Iterator it = path.getTaintSet().iterator(); it.hasNext(); this.mergeNode(r, chain)) {
            r = (ListElement)it.next();
        }

        return result;
    }

    /**
     * Appends a copy to the end of the chain and relinks the new tail to the end sentinel, so the
     * chain stays terminated after each append.
     */
    private void mergeNode(ListElement r, NodeChain chain) {
        NodeChain p = this.computePath(r);
        if(p.getHead() != null) {
            if(chain.getHead() == null) {
                chain.setHead(p.getHead());
                chain.setTail(p.getTail());
            } else {
                chain.getTail().setNext(p.getHead());
                chain.setTail(p.getTail());
            }

            p.getTail().setNext(END_NODE);
        }

    }

    /**
     * Builds the element's chain once and shares it through the cache; if two threads race, the
     * chain that lands in the cache is used. The copy's tail has no successor, so callers must
     * link it themselves.
     */
    private NodeChain computePath(ListElement r) {
        NodeChain p = this.pathCache.get(r);
        if(p == null) {
            NodeChain n = new NodeChain();
            appendNodePath(r, n);
            p = ThreadPools.getOrPutIfAbsent(this.pathCache, r, n);
        }

        // copy the cached chain up to its tail so the copy can be relinked freely
        NodeChain n1 = new NodeChain();
        ChainNode n2 = p.getHead();

        while(n2 != null) {
            ChainNode nCopy = n2.copy();
            if(n1.getHead() == null) {
                n1.setHead(nCopy);
            }

            if(n1.getTail() != null) {
                n1.getTail().setNext(nCopy);
            }

            n1.setTail(nCopy);
            if(n2 == p.getTail()) {
                n2 = null;
            } else {
                n2 = n2.getNext();

                assert n2 != null;
            }
        }

        return n1;
    }

    static void appendNodePath(ListElement source, NodeChain out) {
        SignedSet ss = source.getType();
        appendOperations(ss, out);
    }

    /**
     * Adds one node per signed entry in iteration order, each linked after the current tail: a
     * plus sign gives a positive node and any other sign a negative node.
     */
    private static void appendOperations(SignedSet values, NodeChain out) {
        Iterator it = values.entries().iterator();

        while(it.hasNext()) {
            SignedTag v = (SignedTag)it.next();
            ChainNode n = v.getSign() == Sign.PLUS?new PositiveNode(v.getTag()):new NegativeNode(v.getTag());
            if(out.getHead() == null) {
                out.setHead(n);
            }

            if(out.getTail() != null) {
                out.getTail().setNext(n);
            }

            out.setTail(n);
        }

    }

    static void appendNodes(List<? extends ListElement> list, NodeChain out) {
        Iterator it = list.iterator();

        while(it.hasNext()) {
            ListElement element = (ListElement)it.next();
            appendNodePath(element, out);
        }

    }

    /**
     * Orders elements as the pre-set paths from last to first, then the given elements, then the
     * post-set paths from first to last; pre-set [P1, P2] gives P2, P1, elements, post-set. Events
     * are gathered in that order, and the tag checks are replayed over it when assertions are on.
     */
    final List<TaintEvent> collectNodes(LinkedList<TaintPath> preSet, LinkedList<TaintPath> postSet, ElementList elements) {
        ArrayList result = new ArrayList();
        ArrayList list = new ArrayList();
        ListIterator preIt = preSet.listIterator(preSet.size());

        while(preIt.hasPrevious()) {
            TaintPath path = (TaintPath)preIt.previous();
            list.addAll(path.getTaintSet());
        }

        list.addAll(elements);
        Iterator postIt = postSet.iterator();

        while(postIt.hasNext()) {
            TaintPath path = (TaintPath)postIt.next();
            list.addAll(path.getTaintSet());
        }

        this.addNodeGraphs(list, result);

        assert this.validatePath(list);

        return result;
    }

    /**
     * A marked element gets its event from the cache, which creates it from the element's kind on
     * first sight. An unmarked element contributes only an event already cached for it and is
     * expected to carry weight 1.
     */
    private void addNodeGraphs(List<ListElement> list, List<TaintEvent> graphs) {
        Iterator it = list.iterator();

        while(it.hasNext()) {
            ListElement element = (ListElement)it.next();
            TaintEvent n = this.nodeCache.get(element);
            if(element.isMarked()) {
                if(n == null) {
                    n = ThreadPools.getOrPutIfAbsent(this.nodeCache, element, element.getKind());
                }
            } else {
                assert element.getWeight() == 1.0F : "Invisible node attempting to modify confidence: " + element + " : " + element.getWeight();
            }

            if(n != null) {
                graphs.add(n);
            }
        }

    }

    /**
     * Applies each element's effect to a running tag set and fails as soon as an element's filter
     * rejects the tags gathered so far; elements without a filter pass.
     */
    private boolean validatePath(List<ListElement> list) {
        TagSet tags = new TagSet();
        Iterator it = list.iterator();

        while(it.hasNext()) {
            ListElement element = (ListElement)it.next();
            element.applyTo(tags);
            RuleSetFilter filter = element.getTarget();
            if(filter != null && !filter.test(tags)) {
                return false;
            }
        }

        return true;
    }

    // joins the parent's paths with the child's first path through a combined call node
    private TaintEdge concatenate(TaintEdge parent, TaintEdge child) {
        TaintEdge result = new TaintEdge(parent.source, child.target);
        TaintFlow parentGraph = parent.getGraph();
        TaintEvent left = parentGraph.getSource();
        // The parent's graph must end in an in-call node and the child's graph must start with an
        // out-call node, or these casts fail.
        InCallNode forward = (InCallNode)parentGraph.getSink();
        OutCallNode reverse = (OutCallNode)child.getGraph().getSource();
        TaintEvent right = child.getGraph().getSink();
        ArrayList retList = new ArrayList();

        // For each parent path the list is rebuilt as parent source, parent nodes, one combined
        // call node, the child's first-path nodes, then the child sink. addToGraph strips the two
        // ends, and the list is cleared before the next path.
        for(Iterator merge = parentGraph.iterator(); merge.hasNext(); retList.clear()) {
            TaintTrace parentPath = (TaintTrace)merge.next();
            retList.add(left);
            List parentNodes = parentPath.getNodeList();
            int parentNodeSize = parentNodes.size();

            int i;
            for(i = 0; i < parentNodeSize; ++i) {
                retList.add((TaintEvent)parentNodes.get(i));
            }

            // The combined node keeps the forward call's details, takes its output from the
            // child's out-call node, and has no function descriptor.
            InOutCallNode merge0 = new InOutCallNode(forward.getReference(), (FunctionDescriptor)null, forward.getLocation(), forward.getCallee(), forward.getCaller(), forward.getArguments(), forward.getInput(), reverse.getOutput(), forward.getDepth(), forward.getTrace(), forward.getCategory(), forward.getNodeLabel(), forward.getConfidence(), forward.getFlags());
            retList.add(merge0);
            TaintTrace childPath = child.getGraph().iterator().next();
            List childNodes = childPath.getNodeList();
            int childNodeSize = childNodes.size();

            for(i = 0; i < childNodeSize; ++i) {
                retList.add((TaintEvent)childNodes.get(i));
            }

            retList.add(right);
            // Each merged path takes the score and context of the child's first path, and the
            // label comes from the child.
            result.addToGraph(retList, childPath.getScore(), childPath.getContext());
            result.setLabel(child.label);
        }

        return result;
    }

    // checks that the parent's call nodes (from the end) match the child's return nodes (from the start)
    private boolean isCompatible(TaintEdge parent, TaintEdge child) {
        List parentNodes = parent.pathGraph.getFirstPath().getNodeList();
        List childNodes = child.pathGraph.getFirstPath().getNodeList();
        int searchPos = 0;

        // Walks the parent's nodes from the end and matches each in-call node to the next out-call
        // node in the child; a differing reference rejects the pair. Running out of child nodes
        // accepts the pair: parent [in x, in y] against child [out y] compares y with y and
        // returns true.
        for(int p = parentNodes.size(); --p >= 0; ) {
            TaintEvent node = (TaintEvent)parentNodes.get(p);
            if(node instanceof InCallNode) {
                while(searchPos < childNodes.size()) {
                    TaintEvent c = (TaintEvent)childNodes.get(searchPos);
                    if(c instanceof OutCallNode) {
                        if(!node.getReference().equals(c.getReference())) {
                            return false;
                        }
                        ++searchPos;
                        break;
                    }

                    ++searchPos;
                }

                if(searchPos == childNodes.size()) {
                    return true;
                }
            }
        }

        return true;
    }

    /**
     * Buckets terminal edges by target element reference and target rule. An edge goes into its
     * own bucket's first list. When its source rule is a source point rule, it also goes into the
     * second list of the bucket keyed by the source element and that rule's owner. Buckets of the
     * other edges whose target node is absent or master become roots. After the roots are
     * resolved, each bucket never reached has its first-list edges removed.
     */
    private void pairTerminals() {
        List terminals = this.edges.getTerminals();
        HashMap map = new LinkedHashMap();
        HashSet terminalRoots = new LinkedHashSet();
        Iterator checks = terminals.iterator();

        Pair root1;
        while(checks.hasNext()) {
            TaintEdge sinks = (TaintEdge)checks.next();
            LoadedRule rule1 = sinks.source.node.getRule();
            LoadedRule sources = sinks.target.node.getRule();
            ElementRef ref = sinks.target.flow.getElementRef();
            boolean checkNode = rule1 instanceof SourcePointRule;

            // Terminals come from the prioritized list, so when the source is not a source point
            // rule the target rule must be a rule set.
            assert checkNode || sources instanceof RuleSet;

            boolean sinkNode = sources instanceof SinkSourceBaseNode;
            root1 = Pair.of(ref, sources);
            NullSafePair pair1 = (NullSafePair)map.get(root1);
            if(pair1 == null) {
                pair1 = NullSafePair.of(new ArrayList(), new ArrayList());
                map.put(root1, pair1);
            }

            ((ArrayList)pair1.first).add(sinks);
            if(checkNode) {
                RuleSet pair2 = ((SourcePointRule)rule1).getOwner();
                root1 = Pair.of(sinks.source.flow.getElementRef(), pair2);
                NullSafePair pair3 = (NullSafePair)map.get(root1);
                if(pair3 == null) {
                    pair3 = NullSafePair.of(new ArrayList(), new ArrayList());
                    map.put(root1, pair3);
                }

                ((ArrayList)pair3.second).add(sinks);
            } else {
                SinkKey pair = (SinkKey)CompareUtils.nonNull(sinks.target.node);
                if(pair.getNode() == null || pair.getNode().isMaster()) {
                    terminalRoots.add(root1);
                }
            }
        }

        // Roots, and the buckets they reach recursively, are recorded here so the sweep below
        // keeps their edges.
        HashSet localSeen = new HashSet();
        checks = terminalRoots.iterator();

        while(checks.hasNext()) {
            root1 = (Pair)checks.next();
            this.resolvePair(root1, map, localSeen, new HashMap(), true);
        }

        checks = map.keySet().iterator();

        while(checks.hasNext()) {
            root1 = (Pair)checks.next();
            if(!localSeen.contains(root1)) {
                Iterator edgeIt = ((ArrayList)((NullSafePair)map.get(root1)).first).iterator();

                while(edgeIt.hasNext()) {
                    TaintEdge edge = (TaintEdge)edgeIt.next();
                    this.edges.removeEdge(edge);
                }
            }
        }

    }

    /**
     * Resolves one bucket and reports whether its rule's requirements were met, memoizing results
     * within one root call. The false stored up front breaks cycles: a bucket reached again while
     * it is still resolving reads as unresolved.
     */
    private boolean resolvePair(Pair<Ref, LoadedRule> root, HashMap<Pair<Ref, LoadedRule>, NullSafePair<ArrayList<TaintEdge>>> map, HashSet<Pair<Ref, LoadedRule>> localResolved, HashMap<Pair<Ref, LoadedRule>, Boolean> localComputed, boolean rootCall) {
        Boolean priorResult = localComputed.get(root);
        if(priorResult != null) {
            return priorResult.booleanValue();
        } else {
            localComputed.put(root, Boolean.valueOf(false));
            NullSafePair bucket = (NullSafePair)map.get(root);
            HashSet sources = new HashSet();
            ArrayList keep = new ArrayList();
            ArrayList prune = new ArrayList();
            Iterator result = ((ArrayList)bucket.first).iterator();

            while(result.hasNext()) {
                TaintEdge validChecks = (TaintEdge)result.next();
                SinkKey rule = (SinkKey)CompareUtils.nonNull(validChecks.target.node);
                sources.add(rule.getNode());
                // Target nodes that are present and not master are split off to be folded into
                // kept edges; absent or master nodes keep their own edges.
                if(rule.getNode() != null && !rule.getNode().isMaster()) {
                    prune.add(validChecks);
                } else {
                    keep.add(validChecks);
                }
            }

            // A root call removes only the split-off edges from the set, while a nested call
            // removes all of its bucket's first-list edges.
            result = (rootCall?prune:(ArrayList)bucket.first).iterator();

            while(result.hasNext()) {
                TaintEdge sourceRule = (TaintEdge)result.next();
                this.edges.removeEdge(sourceRule);
            }

            // Stays false when no edge is kept; otherwise the last kept edge's checks decide the
            // result.
            boolean resolved = false;
            LoadedRule targetRule = root.getRight();
            Iterator keepIt = keep.iterator();

            // Every split-off edge with an active node is merged into the kept edge. For a
            // sink-source rule it is concatenated into a new edge that replaces both in the map;
            // otherwise it is attached as a child.
            while(keepIt.hasNext()) {
                TaintEdge edge = (TaintEdge)keepIt.next();
                Iterator concat = prune.iterator();

                pruneLoop:
                while(true) {
                    while(true) {
                        if(!concat.hasNext()) {
                            break pruneLoop;
                        }

                        TaintEdge pruned = (TaintEdge)concat.next();
                        SinkKey sinkKey = (SinkKey)CompareUtils.nonNull(pruned.target.node);
                        if(sinkKey.getNode().isActive()) {
                            pruned.setLabel(sinkKey.getNode().getLabel());
                            TaintEdge merged;
                            if(targetRule instanceof SinkSourceBaseNode) {
                                merged = this.concatenate(edge, pruned);
                                this.edges.removeEdge(edge);
                                this.edges.removeEdge(pruned);
                                this.edges.edgeMap.put(new NullSafePair(merged.source, merged.target), merged);
                                edge = merged;
                            } else {
                                edge.addChild(pruned);
                            }
                        }
                    }
                }

                // A second-list edge counts only when its own bucket resolves and its path fits
                // the kept edge; each distinct source point rule counted here goes toward the
                // group requirement.
                HashSet checkRules = new HashSet();
                Iterator forceCreate = ((ArrayList)bucket.second).iterator();

                while(forceCreate.hasNext()) {
                    TaintEdge iter = (TaintEdge)forceCreate.next();
                    Pair checkRoot = Pair.of(iter.target.flow.getElementRef(), iter.target.node.getRule());
                    if(this.resolvePair(checkRoot, map, localResolved, localComputed, false) && this.isCompatible(edge, iter)) {
                        SourcePointRule pn = (SourcePointRule)CompareUtils.nonNull(iter.source.node.getRule());
                        checkRules.add(pn);
                        if(pn.isActive()) {
                            iter.setLabel(pn.getLabel());
                            TaintEdge merged;
                            if(targetRule instanceof SinkSourceBaseNode) {
                                merged = this.concatenate(edge, iter);
                                this.edges.removeEdge(edge);
                                this.edges.removeEdge(iter);
                                this.edges.edgeMap.put(new NullSafePair(merged.source, merged.target), merged);
                                edge = merged;
                            } else {
                                edge.addChild(iter);
                            }
                        }
                    }
                }

                // Needs at least as many distinct target nodes as the entry count and as many
                // distinct check rules as the group count; entry count 2 and group count 1 need
                // two nodes and one rule. Other rules need only a non-empty source set.
                if(targetRule instanceof RuleSet) {
                    resolved = sources.size() >= ((RuleSet)targetRule).getEntryCount() && checkRules.size() >= ((RuleSet)targetRule).getGroupCount();
                } else if(targetRule instanceof SinkSourceBaseNode) {
                    resolved = sources.size() >= ((SinkSourceBaseNode)targetRule).getEntryCount() && checkRules.size() >= ((SinkSourceBaseNode)targetRule).getGroupCount();
                } else {
                    resolved = !sources.isEmpty();
                }

                if(!resolved && rootCall) {
                    this.edges.removeEdge(edge);
                }

                if(targetRule instanceof RuleSet) {
                    if(sources.size() >= ((RuleSet)targetRule).getEntryCount() && checkRules.size() >= ((RuleSet)targetRule).getGroupCount()) {
                        resolved = true;
                    } else if(rootCall) {
                        this.edges.removeEdge(edge);
                    }
                } else if(!sources.isEmpty()) {
                    resolved = true;
                } else if(rootCall) {
                    this.edges.removeEdge(edge);
                }
            }

            // Recording the root keeps its edges out of the final sweep, whether or not it
            // resolved.
            localResolved.add(root);
            localComputed.put(root, Boolean.valueOf(resolved));
            return resolved;
        }
    }

    static {
        END_NODE = new TerminalNode((Tag)null);
        counter = new AtomicInteger(0);
    }
}
