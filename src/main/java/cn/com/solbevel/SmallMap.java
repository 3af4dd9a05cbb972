/*
 * Map that starts with two parallel arrays searched linearly. When a new key arrives while the
 * arrays already hold ARRAY_LIMIT entries, it switches once to a map from createMap that holds all
 * entries. In array mode size, lookups and the entry view read count and the arrays directly, and
 * in map mode every operation goes to map. Only clear returns to array mode, and clone copies the
 * backing map through cloneBacking.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A map for few entries: up to ARRAY_LIMIT entries are kept in two arrays in insertion order,
 * beyond that in the map that createMap gives.
 */
public class SmallMap<K, V> extends AbstractMap<K, V> implements Serializable, Cloneable {
    /**
     * At most this many entries stay in the arrays, so the ninth distinct key triggers the switch.
     */
    private static final int ARRAY_LIMIT = 8;

    private Object[] keys = new Object[ARRAY_LIMIT];
    private Object[] values = new Object[ARRAY_LIMIT];
    private int count;
    /** Null while the entries are kept in the arrays. */
    private Map<K, V> map;

    public boolean isArrayMode() {
        return map == null;
    }

    /** The keys in array mode, in insertion order. */
    public Object[] asArray() {
        return Arrays.copyOf(keys, count);
    }

    /** The backing map in map mode. */
    public Map<K, V> asMap() {
        return map;
    }

    protected Map<K, V> createMap() {
        return new HashMap<>();
    }

    /** A copy of the backing map, for clone. */
    protected Object cloneBacking() {
        return new HashMap<>(map);
    }

    private int indexOf(Object key) {
        for (int i = 0; i < count; i++) {
            // A null key matches a null slot, and any other key matches by equals.
            if (key == null ? keys[i] == null : key.equals(keys[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int size() {
        return isArrayMode() ? count : map.size();
    }

    @Override
    public boolean containsKey(Object key) {
        return isArrayMode() ? indexOf(key) >= 0 : map.containsKey(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        if (!isArrayMode()) {
            return map.get(key);
        }
        int i = indexOf(key);
        return i < 0 ? null : (V) values[i];
    }

    @Override
    @SuppressWarnings("unchecked")
    public V put(K key, V value) {
        if (!isArrayMode()) {
            return map.put(key, value);
        }
        int i = indexOf(key);
        if (i >= 0) {
            V old = (V) values[i];
            values[i] = value;
            return old;
        }
        // With room left, the new entry goes at index count, which keeps insertion order.
        if (count < ARRAY_LIMIT) {
            keys[count] = key;
            values[count++] = value;
            return null;
        }
        // The arrays are full and the key is new, so all eight entries are copied into the new map
        // before the ninth is added.
        Map<K, V> grown = createMap();
        for (int j = 0; j < count; j++) {
            grown.put((K) keys[j], (V) values[j]);
        }
        map = grown;
        // Dropping the arrays makes isArrayMode false from here on and frees their storage.
        keys = null;
        values = null;
        count = 0;
        return map.put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public V remove(Object key) {
        if (!isArrayMode()) {
            return map.remove(key);
        }
        int i = indexOf(key);
        if (i < 0) {
            return null;
        }
        V old = (V) values[i];
        // Shifts the later entries left by one to keep insertion order. Removing index 1 of 3
        // copies count - i - 1 = 1 element, moving index 2 to index 1.
        System.arraycopy(keys, i + 1, keys, i, count - i - 1);
        System.arraycopy(values, i + 1, values, i, count - i - 1);
        count--;
        keys[count] = null;
        values[count] = null;
        return old;
    }

    @Override
    public void clear() {
        // Returns to array mode with fresh arrays, whatever the previous mode was.
        map = null;
        keys = new Object[ARRAY_LIMIT];
        values = new Object[ARRAY_LIMIT];
        count = 0;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        if (!isArrayMode()) {
            return map.entrySet();
        }
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                return new Iterator<Entry<K, V>>() {
                    private int next;
                    // NONE is used instead of null because a stored key may be null. It marks that
                    // there is no element to remove.
                    private Object last = NONE;

                    @Override
                    public boolean hasNext() {
                        return next < count;
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public Entry<K, V> next() {
                        if (next >= count) {
                            throw new NoSuchElementException();
                        }
                        last = keys[next];
                        return new WriteThroughEntry(SmallMap.this, keys[next], values[next++]);
                    }

                    @Override
                    public void remove() {
                        if (last == NONE) {
                            throw new IllegalStateException();
                        }
                        // Removing shifts the following entries left, so next steps back to the
                        // entry that moved into the freed slot. After index 1 is returned, next is
                        // 2 and becomes 1.
                        SmallMap.this.remove(last);
                        last = NONE;
                        next--;
                    }
                };
            }

            @Override
            public int size() {
                return count;
            }
        };
    }

    private static final Object NONE = new Object();

    @Override
    @SuppressWarnings("unchecked")
    public Object clone() {
        try {
            // super.clone copies only the field references, so without the copies below the arrays
            // or the map would be shared.
            SmallMap<K, V> copy = (SmallMap<K, V>) super.clone();
            if (isArrayMode()) {
                copy.keys = keys.clone();
                copy.values = values.clone();
            } else {
                copy.map = (Map<K, V>) cloneBacking();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
