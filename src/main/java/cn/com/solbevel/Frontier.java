package cn.com.solbevel;

/**
 * Interface for maintaining the current frontier in a graph search. Could be a stack or a queue.
 * 
 */
public interface Frontier<N> {
  /**
   * Pop order is up to the implementation. The searches never push a node twice.
   */
  public void push(N node);

  public N pop();

  public boolean isEmpty();

  public void clear();
}
