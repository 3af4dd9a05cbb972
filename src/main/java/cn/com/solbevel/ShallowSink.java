/*
 * Copies only the depth of another RelationA and always reports the SINK kind.
 */
package cn.com.solbevel;

import java.util.Iterator;

/**
 * Keeps only the depth of the sink node it is built from, as TaintProfile.copyState needs.
 * Iterating or asking for the key throws UnsupportedOperationException.
 */
final class ShallowSink implements RelationA, SerializableMarker {
    private final int depth;

    ShallowSink(RelationA that) {
        // Reads that.depth() once, so later changes to the source node are not seen here.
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
        return TaintNodeKind.SINK;
    }

    @Override
    public String toString() {
        return "SinkNodeShallow: depth = " + this.depth;
    }
}
