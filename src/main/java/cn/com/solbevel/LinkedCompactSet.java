package cn.com.solbevel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An array-backed set optimized to have a very small memory footprint when the set is small.
 * Iteration through this set is promised to occur in the order in which the objects were added.
 * 
 */
public class LinkedCompactSet<T> extends CompactSet<T> {

  /**
   * LinkedHashMap keeps insertion order after the switch to map mode. Array mode already appends
   * elements in order.
   */
  @Override
  protected Map<T, T> newMap() {
    return new LinkedHashMap<T, T>();
  }
}
