/*
 * Keeps, for each key, a set of values that several threads may add to at once. Every addition
 * goes through getOrCreateSet, so a key's set exists from its first add; get, keys and values
 * return the live map and set objects rather than copies.
 */
package cn.com.solbevel.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentSetMultimap<K, V>
{
    private final Map<K, Set<V>> sets = 
        new ConcurrentHashMap<K, Set<V>>();
    private final Object lock = new Object();

    public void add(K key, V value) 
    {
        getOrCreateSet(key).add(value);
    }

    public void addAll(K key, Collection<V> values) 
    {
        getOrCreateSet(key).addAll(values);
    }

    public Set<V> get(K key) 
    {
        // Returns null for a key that has never had a value added, since only add and addAll
        // create sets.
        return sets.get(key);
    }

    public Set<K> keys() 
    {
        return sets.keySet();
    }

    public Collection<Set<V>> values() 
    {
        return sets.values();
    }

    private Set<V> getOrCreateSet(K key) 
    {
        // Holding the lock across the lookup and the put makes them one step, so two threads
        // adding under a new key cannot each create a set and lose one set's values.
        synchronized (lock) 
        {
            Set<V> set = sets.get(key);
            if (set == null) 
            {
                set = Collections.synchronizedSet(new HashSet<V>());
                sets.put(key, set);
            }
            return set;
        }
    }
}
