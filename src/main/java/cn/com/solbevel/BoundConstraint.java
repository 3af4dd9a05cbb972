/*
 * Lets callers get a constraint's access path without knowing its concrete type.
 */
package cn.com.solbevel;

/**
 * A constraint whose value is read from a location along an access path.
 */
public interface BoundConstraint {

    AccessPathRef getAccessPath();
}
