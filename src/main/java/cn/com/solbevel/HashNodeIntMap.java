/*
 * NodeIntMap over a map from CollectionHelper, holding one int per node; a node never put reads as
 * 0.
 */
package cn.com.solbevel;

import java.util.Map;

public class HashNodeIntMap<N> implements NodeIntMap<N> {

  private Map<N, Integer> counts = CollectionHelper.newLinkedHashMap();

  @Override
  public int get(N node) {
    // A missing entry yields 0, which the int-based searches in Traversals treat as INIT.
    Integer intg = counts.get(node);
    if (intg == null) {
      intg = 0;
    }
    return intg;
  }

  @Override
  public void put(N node, int value) {
    counts.put(node, value);
  }
}
