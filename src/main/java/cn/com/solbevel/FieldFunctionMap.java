/*
 * Maps each key to a concurrent set of values, created on the first add for that key.
 */
package cn.com.solbevel;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * For each key, such as a field, the set of values, such as the functions that access it. Safe for
 * the pool threads that fill it at once.
 */
public class FieldFunctionMap<K, V> extends ConcurrentHashMap<K, Set<V>> {

    public void add(K key, V value) {
        // computeIfAbsent creates the set atomically, so threads adding under a new key share one
        // set; a repeated value is kept once.
        computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).add(value);
    }
}
