package cn.com.solbevel;

import java.util.Iterator;

/**
 * Keeps only the depth of the tree it is built from. Iterating or asking for the key throws
 * UnsupportedOperationException, and kind is always SOURCE.
 */
final class ShallowSourceNode implements RelationB, SerializableMarker {
    private final int depth;

    ShallowSourceNode(RelationB that) {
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
    public PathKey getPathKey() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TaintNodeKind kind() {
        return TaintNodeKind.SOURCE;
    }

    @Override
    public String toString() {
        return "SourceNodeShallow: depth = " + this.depth;
    }
}
