/*
 * Single-argument callback that a lambda or method reference can implement.
 */
package cn.com.solbevel;

@FunctionalInterface
public interface ItemAction<P> {
    /**
     * The return type is void, so any effect must happen inside execute.
     */
    public void execute(P parameter);
}
