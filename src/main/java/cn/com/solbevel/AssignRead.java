/*
 * Pairs a read action with the assignment it belongs to; the assignment is held without its type
 * parameter.
 */
package cn.com.solbevel;

/**
 * The read of a location that an assignment makes before it writes: its version is the one the
 * assignment overwrites.
 */
public final class AssignRead extends Action {
    public final AssignBase assign;

    public AssignRead(AssignBase assign) {
        this.assign = assign;
    }
}
