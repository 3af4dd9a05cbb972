/*
 * Models an assignment that writes only part of a location; the given path array is stored as
 * passed, and its contents are not copied.
 */
package cn.com.solbevel;

/**
 * An assignment that writes the location only along path; the rest keeps the previous value.
 */
public final class AssignPartial<V> extends AssignBase<V> {
    public final PathSegment[] path;

    public AssignPartial(Expression lhs, V value, Location location, PathSegment[] path) {
        super(lhs, value, location);
        this.path = path;
    }

    @Override
    public PathSegment[] getPath() {
        return path;
    }
}
