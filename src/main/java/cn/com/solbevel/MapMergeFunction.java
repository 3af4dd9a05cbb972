/*
 * Merges two map holders. Keys are combined, and the second map's value wins on a clash.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.Map;

public class MapMergeFunction<K, V> implements MergeFunction<MapHolder<K, V>> {

  public MapMergeFunction() {}

  @Override
  public MapHolder<K, V> merge(MapHolder<K, V> m1, MapHolder<K, V> m2) {
    // Equal maps return m1 itself, so no new holder is made.
    if (m1.getMap().equals(m2.getMap())) {
      return m1;
    }
    Map<K, V> merged = new HashMap<>();
    merged.putAll(m1.getMap());
    merged.putAll(m2.getMap());
    // If m2 adds nothing new, m1 is reused. For example, {a=1,b=2} merged with {a=1} gives back
    // m1.
    return m1.getMap().equals(merged) ? m1 : new MapHolder<>(merged);
  }
}
