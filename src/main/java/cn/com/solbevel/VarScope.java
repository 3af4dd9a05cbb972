/*
 * Scoped versioning of keys: assignNew starts a version, and assignCurrent reads the one in
 * effect.
 */
package cn.com.solbevel;

public interface VarScope<L> {
  public abstract void pushScope();
  public abstract void popScope();
  public abstract NodeRef assignNew(L key, Constraint constraint);
  public abstract NodeRef assignCurrent(L key);
}
