/*
 * Wraps one taint flow found under a rule as an identified symbol. Location, hash and symbol
 * queries read the flow's sink, and firstConstraint reads its source. The constructor copies the
 * rule's weight as the fixed cost, then registers a digest built by describePath from the rule id
 * and both endpoints. Named entry lists are created lazily and can be pruned of values whose
 * isKept is false.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataflowPath extends IdentifiedSymbol implements SummaryProvider {
    protected RuleDescriptor graph;
    protected TaintFlow path;
    protected float weight;
    private ElementPath filter;

    /**
     * init runs last because describePath reads graph and path; a subclass that overrides init
     * runs its version before its own field initialisers.
     */
    public DataflowPath(RuleDescriptor g, TaintFlow p) {
        this.graph = g;
        this.path = p;
        this.weight = g.getWeight();
        init();
    }

    @Override
    @NotNull
    public String getKind() {
        return "dataflow";
    }

    @Override
    public HashObject getHashObj() {
        // The hash object is taken from the sink alone, so the source and the traces never feed
        // it.
        return path.getSink().toSummary();
    }

    @Override
    public AbstractSourceLocation getSourceFile() {
        return path.getSink().getStartPoint();
    }

    @Override
    public Language getSymbol() {
        return path.getSink().getOrigin();
    }

    @Override
    public AbstractSourceLocation firstConstraint() {
        return path.getSource().getStartPoint();
    }

    @Override
    public AbstractSourceLocation lastConstraint() {
        // Returns the sink's start point, the same value getSourceFile gives, while
        // firstConstraint uses the source.
        return getSourceFile();
    }

    @Override
    public Language getAltSymbol() {
        // Only a sink that is a CallEvent has a receiver to report; any other kind of sink gives
        // null.
        TaintEvent sink = path.getSink();
        if (sink instanceof CallEvent) {
            return ((CallEvent) sink).getReceiver();
        }
        return null;
    }

    @Override
    public int compareIdentity(@NotNull IdentifiedSymbol iw) {
        // A nonzero superclass result decides. On zero, the cast below assumes iw is a
        // DataflowPath and throws ClassCastException if it is not. After that, rule id, flow and
        // filter are compared in that order.
        int r = super.compareIdentity(iw);
        if (r != 0) return r;
        DataflowPath iw2 = (DataflowPath) iw;

        if ((r = cn.com.solbevel.util.CompareUtils.compare(graph.getId(), iw2.graph.getId(), 1)) != 0) return r;
        if ((r = cn.com.solbevel.util.CompareUtils.compare(path, iw2.path, 1)) != 0) return r;
        if ((r = cn.com.solbevel.util.CompareUtils.compare(filter, iw2.filter, 1)) != 0) return r;

        return 0;
    }

    @Override
    public TaintFlow getResult() {
        return path;
    }

    @Override
    public void collectFiles(Collection<AbstractSourceLocation> point) {
        // Points are added in path order: the source, then every event of every trace, then the
        // sink. Whether repeats are kept depends on the collection passed in.
        path.getSource().collectPoints(point);
        for (TaintTrace p : path) {
            for (TaintEvent node : p) {
                node.collectPoints(point);
            }
        }
        path.getSink().collectPoints(point);
    }

    public ElementPath getFilter() {
        return filter;
    }

    public void setFilter(ElementPath filter) {
        this.filter = filter;
    }

    @Override
    public float getDefaultCost() {
        // Grows linearly with the flow's highest score: a maxScore of 0.5 gives 1 + 0.5 * 4 = 3.0.
        // getCost instead returns the rule weight captured at construction.
        return 1.0f + getPathWeight() * 4;
    }

    protected float getPathWeight() {
        return path.maxScore();
    }

    @Override
    public boolean isHidden() {
        return true;
    }

    @Override
    public float getScale() {
        return path.bestConfidence();
    }

    protected void init() {
        IdentifiedSymbol.registerDigest(this, describePath(graph, path));
    }

    /**
     * Appends, with no separators, the rule id and then the sink's origin and reference path. For
     * a call event it also appends the receiver and the formatted input and output. The same
     * fields follow for the source, preceded by its rule id. A null reference, receiver, input or
     * output is simply skipped.
     */
    protected static String describePath(LoadedRule graph, TaintFlow path) {
        StringBuilder builder = new StringBuilder();
        builder.append(graph.getId());

        TaintEvent sink = path.getSink();
        TaintEvent source = path.getSource();
        builder.append(sink.getOrigin().toString());
        if (sink.getReference() != null) {
            builder.append(sink.getReference().getPath());
        }
        if (sink instanceof CallEvent) {
            CallEvent event = (CallEvent) sink;
            FunctionDescriptor function = event.getReceiver();
            if (function != null) {
                builder.append(function.toString());
            }

            Language2 ref = event.getOrigin().getLanguage();
            ReceiverRef point = event.getInput();
            if (point != null) {
                builder.append(point.format(ref));
            }
            point = event.getOutput();
            if (point != null) {
                builder.append(point.format(ref));
            }
        }
        LoadedRule sg = source.getValue();
        if (sg != null) {
            builder.append(sg.getId());
        }
        builder.append(source.getOrigin().toString());
        if (source.getReference() != null) {
            builder.append(source.getReference().getPath());
        }
        if (source instanceof CallEvent) {
            CallEvent event = (CallEvent) source;
            FunctionDescriptor function = event.getReceiver();
            if (function != null) {
                builder.append(function.toString());
            }

            Language2 ref = event.getOrigin().getLanguage();
            ReceiverRef point = event.getInput();
            if (point != null) {
                builder.append(point.format(ref));
            }
            point = event.getOutput();
            if (point != null) {
                builder.append(point.format(ref));
            }
        }
        return builder.toString();
    }

    @Override
    public RuleDescriptor getDeclaration() {
        return graph;
    }

    @Override
    public float getCost() {
        return weight;
    }

    @Override
    public Collection<NodeSource> getDependencies() {
        // The LinkedHashSet drops repeated edges and keeps first-seen order: source edges, sink
        // edges, trace events, and superclass dependencies last.
        Set<NodeSource> nodes = new LinkedHashSet<NodeSource>();
        nodes.addAll(path.getSource().getEdges());
        nodes.addAll(path.getSink().getEdges());
        for (TaintTrace p : path) {
            for (TaintEvent node : p) {
                nodes.addAll(node.getEdges());
            }
        }
        nodes.addAll(super.getDependencies());
        return nodes;
    }

    private List<Pair<String, Prunable> > leftEntries = null;
    private List<Pair<String, Prunable> > rightEntries = null;

    /**
     * Appends to rightEntries, while addRightEntry fills leftEntries; each list is created with
     * capacity 1 on its first entry.
     */
    public void addLeftEntry(@Nullable String name, @Nullable Prunable value) {
        if (rightEntries == null) {
            rightEntries = new ArrayList<>(1);
        }
        rightEntries.add(Pair.of(name, value));
    }

    public void addRightEntry(String name, Prunable value) {
        if (leftEntries == null) {
            leftEntries = new ArrayList<>(1);
        }
        leftEntries.add(Pair.of(name, value));
    }

    private void pruneEntries() {
        pruneList(leftEntries);
        pruneList(rightEntries);
    }
    
    /**
     * Removes in place through the iterator every pair whose value reports isKept false; a null
     * list is left alone.
     */
    private static void pruneList(List<Pair<String, Prunable> > entries) {
        if (entries != null) {
            for (Iterator<Pair<String, Prunable> > it = entries.iterator(); it.hasNext(); ) {
                Pair<String, Prunable> pair = it.next();
                if (!pair.getRight().isKept()) {
                    it.remove();
                }
            }
        }
    }
    
}
