/*
 * Adds constraint assignments and markFinished to the action assignments of StoreSink.
 */
package cn.com.solbevel;

public interface LoadSink<L extends Key> extends StoreSink<L> {
  public abstract <D extends SimpleConstraint> void assign(L key, D constraint, VarAssigner<? super D> assigner);
  public abstract void markFinished(L key);
}
