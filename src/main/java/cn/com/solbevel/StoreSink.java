/*
 * Receives action assignments for keys, then a finish call.
 */
package cn.com.solbevel;

public interface StoreSink<L extends Key> {
  public abstract <U extends Action> void assign(L key, U action, VarAssigner<? super U> assigner);

  public abstract void finish();
}
