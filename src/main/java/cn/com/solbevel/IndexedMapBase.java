/*
 * Backs a Map with a plain array indexed by each key's slot. get, put, remove and containsKey each
 * touch one cell through indexOf, and keySet and entrySet build fresh views over this same map on
 * every call. Because a null cell means absent, putting null makes the key read as absent, and
 * size has to scan the whole table.
 */
package cn.com.solbevel;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A map whose keys each have a fixed slot in a table of the range given at creation: the subclass
 * tells the slot of a key and the key of a slot. A null value means the key is absent.
 */
abstract class IndexedMapBase<K, V> extends AbstractMap<K, V> {

    final Object[] table;

    IndexedMapBase(int range) {
        this.table = new Object[range];
    }

    protected abstract int indexOf(Object key);

    protected abstract K keyAt(int index);

    @Override
    public int size() {
        // Counted, because the views' iterators empty slots straight in the table.
        int size = 0;
        for (Object value : this.table) {
            if (value != null) {
                size++;
            }
        }
        return size;
    }

    @Override
    public boolean containsKey(Object key) {
        // indexOf must give a slot inside the range, because an index outside it makes the array
        // access throw.
        return this.table[indexOf(key)] != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        return (V) this.table[indexOf(key)];
    }

    @Override
    @SuppressWarnings("unchecked")
    public V put(K key, V value) {
        int index = indexOf(key);
        V old = (V) this.table[index];
        this.table[index] = value;
        return old;
    }

    @Override
    @SuppressWarnings("unchecked")
    public V remove(Object key) {
        int index = indexOf(key);
        V old = (V) this.table[index];
        this.table[index] = null;
        return old;
    }

    @Override
    public void clear() {
        Arrays.fill(this.table, null);
    }

    boolean containsEntry(Map.Entry<K, V> entry) {
        Object value = this.table[indexOf(entry.getKey())];
        // The null check stops a null entry value from matching an empty slot through
        // Objects.equals(null, null).
        return value != null && Objects.equals(value, entry.getValue());
    }

    boolean removeEntry(Map.Entry<K, V> entry) {
        // Removes only when the stored value equals the entry's value, as removing an entry
        // through an entry-set view requires.
        if (!containsEntry(entry)) {
            return false;
        }
        remove(entry.getKey());
        return true;
    }

    @Override
    public Set<K> keySet() {
        return new KeySet<>(this, this);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new EntrySet<>(this);
    }
}
