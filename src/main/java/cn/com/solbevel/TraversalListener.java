package cn.com.solbevel;

/**
 * In each search a node gets onDiscover before onFinish, and each at most once.
 */
public interface TraversalListener<N> {

  /**
   * Called when a node is first discovered during graph traversal.
   */
  public void onDiscover(N node);

  /**
   * Called when a node is done being visited during graph traversal.
   */
  public void onFinish(N node);

}
