/*
 * Implements an immutable map by copy-on-write over a LinkedHashMap. Reads delegate to the wrapped
 * map, while plus, put, with and minus each return a new instance that holds a copied map, so
 * every change costs time linear in the size. Insertion order is kept, which firstEntry relies on,
 * and every view handed out is a read-only wrapper. One shared empty instance is cast to whatever
 * key and value types a caller asks for.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The hash map behind PMap: each change copies the entries, so a map once handed out never changes.
 */
public final class PersistentHashMap<K, V> implements PMap<K, V>, Iterable<Map.Entry<K, V>>, Serializable {

    /**
     * Can be shared across all key and value types because no method writes to a map after
     * construction.
     */
    private static final PersistentHashMap<?, ?> EMPTY = new PersistentHashMap<>(new LinkedHashMap<>());

    private final Map<K, V> entries;

    /**
     * Takes the given map without copying it; every caller in this class passes a fresh map that
     * nothing else holds.
     */
    private PersistentHashMap(Map<K, V> entries) {
        this.entries = entries;
    }

    @SuppressWarnings("unchecked")
    public static <K, V> PersistentHashMap<K, V> empty() {
        return (PersistentHashMap<K, V>) EMPTY;
    }

    public V get(Object key) {
        return entries.get(key);
    }

    public V getOrDefault(Object key, V defaultValue) {
        return entries.getOrDefault(key, defaultValue);
    }

    public boolean containsKey(Object key) {
        return entries.containsKey(key);
    }

    public int size() {
        return entries.size();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public PersistentHashMap<K, V> plus(K key, V value) {
        Map<K, V> copy = new LinkedHashMap<>(entries);
        // Putting a key that is already present keeps its original position in the order, since
        // LinkedHashMap.put does not move an existing key.
        copy.put(key, value);
        return new PersistentHashMap<>(copy);
    }

    public PersistentHashMap<K, V> put(K key, V value) {
        return plus(key, value);
    }

    public PersistentHashMap<K, V> with(K key, V value) {
        return plus(key, value);
    }

    public PersistentHashMap<K, V> minus(Object key) {
        // An absent key returns this same instance, with no copy made.
        if (!entries.containsKey(key)) {
            return this;
        }
        Map<K, V> copy = new LinkedHashMap<>(entries);
        copy.remove(key);
        return new PersistentHashMap<>(copy);
    }

    public Set<K> keySet() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    public Collection<V> values() {
        return Collections.unmodifiableCollection(entries.values());
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return Collections.unmodifiableMap(entries).entrySet();
    }

    /** The entry put in first; null when the map is empty. */
    public Map.Entry<K, V> firstEntry() {
        return entries.isEmpty() ? null : entrySet().iterator().next();
    }

    public java.util.Iterator<Map.Entry<K, V>> iterator() {
        return entrySet().iterator();
    }

    /** A read-only java.util.Map view, for callers that take a Map. */
    public Map<K, V> asMap() {
        return Collections.unmodifiableMap(entries);
    }

    @Override
    public boolean equals(Object o) {
        // Both sides must be PersistentHashMap; the entries are then compared as maps, which
        // ignores their order.
        return o instanceof PersistentHashMap && entries.equals(((PersistentHashMap<?, ?>) o).entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
