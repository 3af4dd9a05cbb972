/*
 * Holds one read action: the path segments read and the expression that reads them, with the
 * version read kept in a field that is set outside the constructor.
 */
package cn.com.solbevel;

/**
 * A read of a location along a path by an expression; value is the version it reads.
 */
public final class PathRead extends Action {
    private final PathSegment[] path;
    final Expression expression;
    /**
     * The constructor does not set this field, so getValue returns null until code in this package
     * assigns it.
     */
    NodeRef value;

    public PathRead(PathSegment[] path, Expression node) {
        this.path = path;
        this.expression = node;
    }

    public PathSegment[] getFirstPath() {
        return path;
    }

    public NodeRef getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "read(" + expression + ")";
    }
}
