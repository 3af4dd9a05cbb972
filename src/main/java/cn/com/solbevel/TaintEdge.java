/*
 * Represents one taint flow from a source key to a target key, collecting traced paths in a flow
 * graph plus child edges attached during pairing. An issue is built once from the graph's sink
 * rule and then cached. Child edges become nested records recursively. Edges are ordered by keys,
 * graph, label, children and finally key ids, so sorting a group is deterministic.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class TaintEdge implements Comparable {
    TaintFlow pathGraph;
    public final TaintKey source;
    public final TaintKey target;
    private List<TaintEdge> subsequent = null;
    String label;
    private DataflowPath issue = null;

    TaintEdge(TaintKey source, TaintKey target) {
        if (source == null) {
            throw new NullPointerException();
        } else if (target == null) {
            throw new NullPointerException();
        } else {
            this.source = source;
            this.target = target;
        }
    }

    /**
     * Removes the first and last entries from the given list and uses them as the flow's source
     * and sink, so the caller's list shrinks by two. The graph is created from the first call's
     * ends; later calls only add their middle nodes.
     */
    public synchronized boolean addToGraph(List<TaintEvent> nodes, float confidence, TagSet context) {
        TaintEvent source = nodes.remove(0);
        TaintEvent sink = nodes.remove(nodes.size() - 1);
        if (this.pathGraph == null)
        {
            this.pathGraph = new TaintFlow(source, sink);
        }
        return this.pathGraph.addPath(nodes, confidence, context);
    }

    public TaintFlow getGraph() {
        return this.pathGraph;
    }

    /**
     * With no graph yet any path is acceptable; otherwise the graph decides.
     */
    public synchronized boolean checkConfidence(int nodes, float confidence) {
        return this.pathGraph == null || this.pathGraph.canAccept(nodes, confidence);
    }

    /**
     * Children beyond the configured step limit are not added.
     */
    public void addChild(TaintEdge child) {
        if (this.subsequent == null) {
            this.subsequent = new LinkedList();
        }
        if (this.subsequent.size() < LocationUtils.unitStep) {
            this.subsequent.add(child);
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * True when the target rule is a rule set needing more than one entry or any group, or when
     * the source rule is a source point rule; such edges are tracked as terminals.
     */
    public boolean isPrioritized() {
        LoadedRule sourceRule = source.node.getRule();
        LoadedRule targetRule = target.node.getRule();
        return targetRule instanceof RuleSet && (((RuleSet)targetRule).getEntryCount() > 1 || ((RuleSet)targetRule).getGroupCount() > 0) || sourceRule instanceof SourcePointRule;
    }

    @Override
    public String toString() {
        String result = source.toString() + "->" + target.toString();
        if (pathGraph != null) {
            TaintTrace primary = pathGraph.getFirstPath();
            if (primary != null) {
                result = result + " : " + primary.getScore() + " / " + primary.nodeCount();
            }
        }

        if (isPrioritized()) {
            result = result + "[P]";
        }

        return result;
    }

    /**
     * The first call builds the issue from the sink's rule and attaches each child's record under
     * its label; later calls return that cached issue.
     */
    public DataflowPath createIssue() {
        if (this.issue != null) {
            return this.issue;
        } else {
            RuleDescriptor rule = (RuleDescriptor)this.pathGraph.getSink().getValue();
            this.issue = new DataflowPath(rule, this.pathGraph);
            if (this.subsequent != null) {
                for (TaintEdge de : subsequent) {
                    this.issue.addLeftEntry(de.label, de.createBuilder());
                }
            }

            if (target.node instanceof PathSinkNode) {
                ElementPath accessPath = ((PathSinkNode)target.node).path;
                this.issue.setFilter(accessPath);
            }

            return this.issue;
        }
    }

    private PathRecord createBuilder() {
        PathRecord builder = new PathRecord(this.pathGraph);
        if (this.subsequent != null) {
            for (TaintEdge de : subsequent) {
                builder.addEntry(de.label, de.createBuilder());
            }
        }

        return builder;
    }

    /**
     * Each field is compared in turn and the first non-zero result is returned; key ids break any
     * remaining tie.
     */
    public int compareWith(@NotNull TaintEdge other) {
        int diff;
        if ((diff = CompareUtils.compare(this.source, other.source, 1)) != 0) {
            return diff;
        } else if ((diff = CompareUtils.compare(this.target, other.target, 1)) != 0) {
            return diff;
        } else if ((diff = CompareUtils.compare(this.pathGraph, other.pathGraph, 1)) != 0) {
            return diff;
        } else if ((diff = CompareUtils.compare(this.label, other.label, 1)) != 0) {
            return diff;
        } else if ((diff = CompareUtils.compareLists(this.subsequent, other.subsequent, 1, true)) != 0) {
            return diff;
        } else {
            if ((diff = this.source.id - other.source.id) != 0) {
                return diff;
            } else {
                if ((diff = this.target.id - other.target.id) != 0) {
                    return diff;
                }
            }

            return 0;
        }
    }

    @Override
    public int compareTo(Object of) {
        return this.compareWith((TaintEdge)of);
    }
}
