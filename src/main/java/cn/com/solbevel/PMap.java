/*
 * Declares a key-value map interface with static factories; empty and create both return
 * PersistentHashMap.empty().
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * An immutable map: put, plus and minus leave this map as it is and return the changed copy.
 */
public interface PMap<K, V> {

    static <K, V> PersistentHashMap<K, V> empty() {
        return PersistentHashMap.empty();
    }

    static <K, V> PersistentHashMap<K, V> create() {
        return PersistentHashMap.empty();
    }

    V get(Object key);

    boolean containsKey(Object key);

    int size();

    boolean isEmpty();

    PMap<K, V> put(K key, V value);

    /**
     * Declared beside put with the same parameters and return type.
     */
    PMap<K, V> plus(K key, V value);

    /**
     * Takes any Object key, as get and containsKey do, not only K.
     */
    PMap<K, V> minus(Object key);

    Set<K> keySet();

    Collection<V> values();

    Set<Map.Entry<K, V>> entrySet();
}
