/*
 * Values that decide through isKept whether entry pruning keeps them.
 */
package cn.com.solbevel;

public interface Prunable {
    public boolean isKept();
    @Override
    public boolean equals(Object o);
    @Override
    public int hashCode();
}
