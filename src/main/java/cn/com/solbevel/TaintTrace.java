/*
 * Holds one finished flow path as an ordered list of events, together with its score and tag
 * context, and defines the order in which such paths are ranked. Iteration walks the events in
 * list order, and nodeCount is the list size.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.List;

/**
 * One path of a taint flow: the steps between its source and its sink, with the confidence it
 * was found with and the tags it carried.
 */
public class TaintTrace implements Iterable<TaintEvent>, SerializableMarker, Comparable {
    private final List<TaintEvent> nodes;
    private final float score;
    private final TagSet context;

    public TaintTrace(List<TaintEvent> nodes, float score, TagSet context) {
        this.nodes = nodes;
        this.score = score;
        this.context = context;
    }

    public List<TaintEvent> getNodeList() {
        return nodes;
    }

    public float getScore() {
        return score;
    }

    public TagSet getContext() {
        return context;
    }

    public int nodeCount() {
        return nodes.size();
    }

    @Override
    public Iterator<TaintEvent> iterator() {
        return nodes.iterator();
    }

    /**
     * Higher score first, then fewer steps, then the steps themselves.
     */
    @Override
    public int compareTo(Object o) {
        TaintTrace other = (TaintTrace) o;
        // The arguments are swapped so that a higher score sorts first. For example, scores 0.9
        // against 0.5 give Float.compare(0.5, 0.9) = -1, so the 0.9 trace comes first.
        int r = Float.compare(other.score, score);
        if (r != 0) return r;
        // This is reached only on equal scores; the step lists then decide.
        return cn.com.solbevel.util.CompareUtils.compareList(nodes, other.nodes, 1, true);
    }

    @Override
    public boolean equals(Object o) {
        // context takes no part in equality or hashing, so traces that differ only in their tags
        // are equal.
        return o instanceof TaintTrace && score == ((TaintTrace) o).score && nodes.equals(((TaintTrace) o).nodes);
    }

    @Override
    public int hashCode() {
        return nodes.hashCode() * 31 + Float.hashCode(score);
    }
}
