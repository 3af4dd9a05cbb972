package cn.com.solbevel;

/**
 * The taint paths that start from a source and leave a function through one receiver location.
 */
class Source2 extends NodeSet implements RelationB {
    Source2() {
    }

    Source2(Iterable<TaintPath> paths) {
        super(paths);
    }

    @Override
    public TaintNodeKind kind() {
        return TaintNodeKind.SOURCE;
    }
}
