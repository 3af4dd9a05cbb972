/*
 * A NodeSet of taint paths tagged with the SOURCE kind; the no-argument form starts empty and the
 * other is filled from paths.
 */
package cn.com.solbevel;

/**
 * The taint paths that start from a source and leave a function through one receiver location.
 */
class SourcePaths extends NodeSet implements RelationB {
    SourcePaths() {
    }

    SourcePaths(Iterable<TaintPath> paths) {
        super(paths);
    }

    @Override
    public TaintNodeKind kind() {
        return TaintNodeKind.SOURCE;
    }
}
