/*
 * Set of taint paths that reports the SINK kind; it starts empty or is filled from paths at
 * construction.
 */
package cn.com.solbevel;

/**
 * The taint paths that reach a sink through one receiver location of a function.
 */
class Sink extends NodeSet implements RelationA {
    Sink() {
    }

    Sink(Iterable<TaintPath> paths) {
        super(paths);
    }

    @Override
    public TaintNodeKind kind() {
        return TaintNodeKind.SINK;
    }
}
