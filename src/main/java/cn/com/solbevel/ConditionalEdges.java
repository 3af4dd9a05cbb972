/*
 * Pairs two Language values, read back through first and second.
 */
package cn.com.solbevel;

public interface ConditionalEdges {
  public abstract Language first();

  public abstract Language second();
}
