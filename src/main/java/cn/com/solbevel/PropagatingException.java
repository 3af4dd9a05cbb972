/*
 * Marker for runtime exceptions that ProjectLogger rethrows from a sink instead of swallowing
 * them.
 */
package cn.com.solbevel;

public interface PropagatingException {
}
