/*
 * Holds one finding's source and sink steps with the traces found between them. The traces sit in
 * a list that addPath screens through canAccept and sorts again after every addition. getFirstPath
 * and bestConfidence read the head of that order, maxScore scans every trace, and equality and
 * ordering compare the source, then the sink, then the trace lists.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import cn.com.solbevel.util.CompareUtils;

/**
 * The result of a data-flow finding: its source and sink steps and the paths found between
 * them, best first. A path is kept only when no kept path of at most its length has at least its
 * confidence.
 */
public class TaintFlow implements Iterable<TaintTrace>, SerializableMarker, Comparable {
    private final TaintEvent source;
    private final TaintEvent sink;
    private final List<TaintTrace> paths = new ArrayList<>();

    public TaintFlow(TaintEvent source, TaintEvent sink) {
        this.source = source;
        this.sink = sink;
    }

    public TaintEvent getSource() {
        return source;
    }

    public TaintEvent getSink() {
        return sink;
    }

    public boolean canAccept(int nodes, float confidence) {
        for (TaintTrace path : paths) {
            // A kept path of 3 nodes at 0.8 rejects a new 5-node path at 0.7, since the kept path
            // is no longer and no weaker, but it lets in a 2-node path at 0.7. Paths already kept
            // are never removed.
            if (path.nodeCount() <= nodes && path.getScore() >= confidence) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps a copy of the given steps as a new path, if it is accepted.
     */
    public boolean addPath(List<TaintEvent> nodes, float confidence, TagSet context) {
        if (!canAccept(nodes.size(), confidence)) {
            return false;
        }
        paths.add(new TaintTrace(new ArrayList<>(nodes), confidence, context));
        Collections.sort(paths);
        return true;
    }

    public TaintTrace getFirstPath() {
        return paths.isEmpty() ? null : paths.get(0);
    }

    public int pathCount() {
        return paths.size();
    }

    public float maxScore() {
        // Starting at 0 means that no paths, or only scores below 0, give 0.
        float max = 0f;
        for (TaintTrace path : paths) {
            max = Math.max(max, path.getScore());
        }
        return max;
    }

    public float bestConfidence() {
        TaintTrace first = getFirstPath();
        return first == null ? 0f : first.getScore();
    }

    @Override
    public Iterator<TaintTrace> iterator() {
        return paths.iterator();
    }

    @Override
    public int compareTo(Object o) {
        TaintFlow other = (TaintFlow) o;
        int r = CompareUtils.compare(source, other.source, 1);
        if (r != 0) return r;
        if ((r = CompareUtils.compare(sink, other.sink, 1)) != 0) return r;
        return CompareUtils.compareList(paths, other.paths, 1, true);
    }

    @Override
    public boolean equals(Object o) {
        // Because equality is defined by compareTo, it also needs equal trace lists, not only
        // equal ends.
        return o instanceof TaintFlow && compareTo(o) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(source, sink);
    }
}
