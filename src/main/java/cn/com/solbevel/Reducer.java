/*
 * Two-argument function; fold passes the accumulator first and the element second.
 */
package cn.com.solbevel;

public interface Reducer<R, P1, P2> {
   R apply(P1 first, P2 second);
}
