/*
 * Resource with acquire and release that works in try-with-resources, because close just calls
 * release.
 */
package cn.com.solbevel;

public interface ManagedResource<R>
    extends AutoCloseable
{
    public R acquire();

    public void release();

    public default void close() { release(); }
}
