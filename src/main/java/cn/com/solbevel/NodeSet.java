/*
 * Groups the taint paths for one profile location, keeps them unique in insertion order, and
 * reports a depth based on the shallowest path. The profile link is transient, so it is lost on
 * serialization while the location survives. Until attachHandle runs, toString shows a null
 * location.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The taint paths that a TaintProfile holds at one receiver location, in insertion order. Its
 * depth is one more than the shallowest path's. attachHandle records the profile and location it
 * stands for.
 */
abstract class NodeSet implements TaintIterable, PathKey, SerializableMarker {
    final Set<TaintPath> nodes = new LinkedHashSet<>();
    private transient TaintProfile profile;
    private ReceiverRef location;

    NodeSet() {
    }

    NodeSet(Iterable<TaintPath> paths) {
        addAll(paths);
    }

    public void addAll(Iterable<TaintPath> paths) {
        // The set skips paths already present, so adding the same path twice keeps one copy at its
        // first position.
        for (TaintPath path : paths) {
            nodes.add(path);
        }
    }

    public void attachHandle(TaintProfile profile, ReceiverRef location) {
        this.profile = profile;
        this.location = location;
    }

    @Override
    public Iterator<TaintPath> iterator() {
        return nodes.iterator();
    }

    @Override
    public int depth() {
        // -1 marks that no path has been seen yet. Example: depths 3 and 1 give 2, and an empty
        // set gives 0.
        int min = -1;
        for (TaintPath path : nodes) {
            if (min < 0 || path.depth() < min) {
                min = path.depth();
            }
        }
        return min + 1;
    }

    /**
     * The set is its own key: TaintCalculator's results for it are cached by identity, since each
     * profile location keeps one set once computeRoots has run.
     */
    @Override
    public PathKey getPathKey() {
        return this;
    }

    @Override
    public String toString() {
        return "[" + kind() + " " + location + " " + nodes + ']';
    }
}
