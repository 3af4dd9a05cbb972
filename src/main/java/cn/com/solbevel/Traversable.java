/*
 * Contract ReduceStack uses to build trees: begin on opening a scope, adopt and addChild for each
 * reduced child, then end.
 */
package cn.com.solbevel;

public abstract interface Traversable
{
  public abstract void begin();

  public abstract void end();

  public abstract void adopt(Traversable parent);

  public abstract Traversable getParentNode();

  public abstract void addChild(Traversable child, int index);

  public abstract Traversable getChildAt(int index);

  public abstract int childCount();
}
