/*
 * Returns a ref for a key under a given constraint.
 */
package cn.com.solbevel;

public interface VarSource<L extends Key> {
  public abstract NodeRef refFor(L key, SimpleConstraint constraint);
}
