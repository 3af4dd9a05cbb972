/*
 * Functional interface that maps one parameter to a set of values of the same type.
 */
package cn.com.solbevel;

import java.util.Set;

@FunctionalInterface
public interface SetFunction<P> {
    public Set<P> compute(P parameter);
}
