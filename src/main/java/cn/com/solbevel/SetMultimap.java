/*
 * Maps each key to a TreeSet of values, created on the first put for that key, so the values under
 * a key are sorted by their natural order and hold no duplicates. The bulk methods loop over put
 * and remove, and the key, value and entry views are the backing HashMap's own.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A map associating keys to sets of values. Does not support null values.
 * 
 */
public class SetMultimap<K, V extends Comparable> {

  private final HashMap<K, Set<V>> setsByKey = new HashMap<K, Set<V>>();

  /**
   * @return true if this map changed
   */
  public boolean addAllValues(K key, Set<V> values) {
    boolean result = false;
    for (V v : values) {
      // The non-short-circuit |= tries every value and reports true if any was new.
      result |= put(key, v);
    }
    return result;
  }

  /**
   * @return true if this map changed
   */
  public boolean removeAllValues(K key, Set<V> values) {
    boolean result = false;
    for (V v : values) {
      result |= remove(key, v);
    }
    return result;
  }

  public Set<V> removeKey(Object key) {
    return setsByKey.remove(key);
  }

  public void clear() {
    setsByKey.clear();
  }

  public Set<K> keySet() {
    return setsByKey.keySet();
  }

  public Collection<Set<V>> values() {
    return setsByKey.values();
  }

  public Set<Map.Entry<K,Set<V>>> entries() {
    return setsByKey.entrySet();
  }

  public int size() {
    // Counts keys, not values.
    return setsByKey.size();
  }

  public boolean isEmpty() {
    return setsByKey.isEmpty();
  }

  public boolean containsKey(Object key) {
    return setsByKey.containsKey(key);
  }

  public boolean containsValue(V value) {
    for (Set<V> values : setsByKey.values()) {
      if (values.contains(value)) {
        return true;
      }
    }
    return false;
  }

  public boolean containsValueObject(Object value) {
    return containsValue((V) value);
  }

  public Set<V> get(Object key) {
    // Returns the live set, or null for a key that was never put.
    return setsByKey.get(key);
  }

  public void putAllUnsupported(Map arg0) {
    assert false;
  }

  /**
   * @return true if this map changed
   */
  public boolean put(K k, V v) {
    Set<V> values = setsByKey.get(k);
    if (values == null) {
      values = new TreeSet<V>();
      setsByKey.put(k, values);
    }
    // A null value makes TreeSet throw NullPointerException.
    return values.add(v);
  }

  /**
   * @return true if this map changed
   */
  public boolean remove(K k, V v) {
    Set<V> values = setsByKey.get(k);
    if (values != null) {
      // An emptied set stays under its key, so containsKey remains true afterwards.
      final boolean removed = values.remove(v);
      if (removed) {
        return true;
      }
    }
    return false;
  }

}
