/*
 * Models an assignment that replaces the whole location, so its path is always the shared empty
 * segment array.
 */
package cn.com.solbevel;

/**
 * An assignment that writes the whole location.
 */
public final class AssignComplete extends AssignBase<ResolvedType> {

    public AssignComplete(Expression lhs, ResolvedType value, Location location) {
        super(lhs, value, location);
    }

    @Override
    public PathSegment[] getPath() {
        return PathSegment.EMPTY;
    }
}
