/*
 * Source relation over exactly one non-null taint path: iterating yields only that path, and depth
 * is one more than the path's depth. Asking for a path key throws UnsupportedOperationException.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.Iterator;

class SingleLinkSource implements RelationB, SerializableMarker{

    private final TaintPath link;

    public SingleLinkSource(TaintPath link) {
        if (link == null)
            throw new NullPointerException();
        this.link = link;
    }

    public int depth() {
        // A link at depth 2 gives 3.
        return link.depth() + 1;
    }

    public Iterator<TaintPath> iterator() {
        return Collections.singletonList(link).iterator();
    }

    public PathKey getPathKey() {
        throw new UnsupportedOperationException();
    }

    public TaintNodeKind kind() {
        return TaintNodeKind.SOURCE;
    }

    public String toString() {
        return "[SingleLinkSource " + link.toString() + ']';
    }
}
