/*
 * Records what flow analysis needs from an assignment: the written expression, the assigned value
 * and where it happens, with subclasses choosing how much of the location is written. target and
 * previous are package-private and stay null until set from outside, so getTarget and getPrevious
 * may return null.
 */
package cn.com.solbevel;

/**
 * A definition of a location by an assignment: lhs receives value along getPath(). Once
 * FlowAnalysis has bound the versions, target is the version this assignment defines and previous
 * the one it overwrites.
 */
public abstract class AssignBase<V> extends SimpleConstraint {
    public final Expression lhs;
    public final V value;
    public final Location location;
    NodeRef target;
    NodeRef previous;

    protected AssignBase(Expression lhs, V value, Location location) {
        this.lhs = lhs;
        this.value = value;
        this.location = location;
    }

    /** The part of the location that is written; empty when the whole location is. */
    public abstract PathSegment[] getPath();

    public V getValue() {
        return value;
    }

    public NodeRef getTarget() {
        return target;
    }

    public NodeRef getPrevious() {
        return previous;
    }

    @Override
    public String toString() {
        return lhs + " = " + value;
    }
}
