/*
 * Presents the Map interface over a PersistentHashMap kept in a volatile field. Reads go straight
 * to the current map without locking. Every write runs under the object's lock and assigns the
 * field the result of plus or minus. A null result from get is treated as absence throughout, and
 * that shapes computeIfAbsent, merge, update and put.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PersistentMap<K, V> implements Serializable, Map<K, V>
{
    /**
     * volatile so that lock-free readers see the map most recently assigned by a synchronized
     * writer.
     */
    private volatile PersistentHashMap<K, V> map;

    public PersistentMap ()
    {
        // PMap.empty() supplies the starting map; clear() assigns it again.
        this.map = PMap.empty ();
    }

    public PersistentMap (PersistentHashMap<K, V> map) {
        this.map = map;
    }

    @Override
    public boolean containsKey (Object key)
    {
        return this.map.containsKey (key);
    }

    @Override
    public boolean containsValue (Object value)
    {
        return this.map.values ().contains (value);
    }

    @Override
    public @NotNull Set<Entry<K, V>> entrySet ()
    {
        return this.map.entrySet ();
    }

    @Override
    public @Nullable V get (Object key)
    {
        return this.map.get (key);
    }

    @Override
    public @NotNull Set<K> keySet ()
    {
        return this.map.keySet ();
    }

    public @NotNull PersistentHashMap<K, V> getMap() {
        return this.map;
    }

    @Override
    public boolean isEmpty ()
    {
        return this.map.isEmpty ();
    }

    @Override
    public int size ()
    {
        return this.map.size ();
    }

    @Override
    public @NotNull Collection<V> values ()
    {
        return this.map.values ();
    }

    @Override
    public synchronized void clear ()
    {
        this.map = PMap.empty ();
    }

    @Override
    public V computeIfAbsent (K key, @NotNull Function<? super K, ? extends V> mappingFunction)
    {
        // Fast path without locking: a key already mapped to a non-null value is returned at once.
        V v = this.map.get (key);
        if (v != null)
        {
            return v;
        }
        synchronized (this)
        {
            // The key is read again under the lock because another thread may have stored it after
            // the first read; the mapping function runs while the lock is held, and a null result
            // stores nothing and returns null.
            v = this.map.get (key);
            if (v == null)
            {
                v = mappingFunction.apply (key);
                if (v != null)
                {
                    this.map = this.map.plus (key, v);
                }
            }
            return v;
        }
    }

    @Override
    public synchronized @Nullable V merge (K key, V value, BiFunction<? super V, ? super V, ? extends V> remappingFunction)
    {
        // An absent key stores value unchanged without calling the function. For a present key the
        // old entry is removed first, so a null result leaves it removed; with 2 stored, value 3
        // and a summing function, 5 is stored and returned.
        V v = this.map.get (key);
        if (v == null)
        {
            this.map = this.map.plus (key, value);
            return value;
        } else {
            this.map = this.map.minus (key);
            V newValue = remappingFunction.apply (v, value);
            if (newValue != null)
            {
                this.map = this.map.plus (key, newValue);
            }
            return newValue;
        }
    }

    /**
     * Returns whether the map changed. If both the stored value and value are null, the result is
     * false. An absent key stores value. A null function result removes the key. A result equal to
     * the stored value leaves the map alone and returns false: stored "a" remapped to "a" gives
     * false.
     */
    public synchronized boolean update (K key, V value, BiFunction<? super V, ? super V, ? extends V> remappingFunction)
    {
        V prevV = this.map.get (key);
        if (prevV == null && value == null)
        {
            return false;
        }
        if (prevV == null)
        {
            this.map = this.map.plus (key, value);
            return true;
        }
        V newV = remappingFunction.apply (prevV, value);
        if (newV == null)
        {
            this.map = this.map.minus (key);
            return true;
        }
        if (!prevV.equals (newV))
        {
            this.map =
                    this.map.minus (key).plus (key, newV);
            return true;
        }
        return false;
    }

    @Override
    public synchronized @Nullable V put (K key, V value)
    {
        // The previous value is read before writing, so an absent key yields null.
        V prevV = this.map.get (key);
        putEntry (key, value);
        return prevV;
    }

    @Override
    public synchronized void putAll (@NotNull Map<? extends K, ? extends V> m)
    {
        // The whole loop runs under this object's lock, so no other writer interleaves between the
        // entries of m; the field is reassigned once per entry.
        m.forEach (this::putEntry);
    }

    @Override
    public synchronized @Nullable V remove (Object key)
    {
        V prevV = this.map.get (key);
        // key is cast unchecked to K to fit minus's parameter type.
        this.map = this.map.minus ((K) key);
        return prevV;
    }

    @Override
    public int hashCode ()
    {
        return this.map.hashCode ();
    }

    @Override
    public boolean equals (Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if ((obj == null) || !obj.equals (this.map))
        {
            return false;
        }
        return true;
    }

    private void putEntry (K key, V value)
    {
        // The key is removed before plus, so an existing entry is replaced by the new value.
        this.map = this.map.minus (key).plus (key, value);
    }

    @Override
    public String toString ()
    {
        return this.map.toString ();
    }
}
