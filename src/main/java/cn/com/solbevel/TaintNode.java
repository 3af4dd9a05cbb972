package cn.com.solbevel;

/**
 * Node of the data flow graph
 */
public interface TaintNode extends SerializableMarker {

    /**
     * Each node class returns one fixed kind and a depth; the nodes here use depth 0.
     */
    TaintNodeKind kind();

    int depth();

}
