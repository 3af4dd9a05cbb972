package cn.com.solbevel;

import java.util.Iterator;

/**
 * Keeps only the depth of the tree it is built from. Iterating or asking for the root throws
 * UnsupportedOperationException, and kind is always SOURCE.
 */
final class ShallowSourceNode implements PathTree, SerializableMarker {
    private final int depth;

    ShallowSourceNode(PathTree that) {
        this.depth = that.depth();
    }

    @Override
    public int depth() {
        return this.depth;
    }

    @Override
    public Iterator<TaintPath> iterator() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PathKey getRoot() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PathNodeKind kind() {
        return PathNodeKind.SOURCE;
    }

    @Override
    public String toString() {
        return "SourceNodeShallow: depth = " + this.depth;
    }
}
