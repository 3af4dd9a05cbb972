/*
 * Three constants that tag path points; the enum holds no data or behaviour of its own.
 */
package cn.com.solbevel;

/**
 * What happens at a point of a control-flow path that a state's messages speak of: the state is
 * reached, a variable of the machine is bound, or its binding ends.
 */
public enum PathPointKind {
    ENTER,
    ADD,
    REMOVE
}
