/*
 * A map whose keys the subclass's indexOf turns into slots of one fixed-length array, so each
 * lookup, put and remove touches a single slot and the table never grows. Every mutator in this
 * class keeps count equal to the number of non-null slots, and size, isEmpty and ValuesView read
 * it directly. put asserts that the value is non-null. values returns a live view over the table,
 * while keySet and entrySet throw UnsupportedOperationException.
 */
package cn.com.solbevel;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import cn.com.solbevel.util.CompareUtils;

// Values are stored at the index derived from their key; a null slot means the key is absent.
public abstract class AbstractArrayMap<K,V> implements Map<K,V> {
    /**
     * Its length fixes the range of slots; mergeFrom asserts that both maps have the same length.
     */
    protected V[] table;
    /**
     * Number of non-null slots; package-private so ValuesView can report size without scanning.
     */
    int count;

    protected AbstractArrayMap(int size) {
        assert size >= 0: size;
        // Every slot starts null, which matches count starting at zero.
        this.table = CompareUtils.cast((V[])new Object[size]);
        this.count = 0;
    }

    /**
     * Must map every key it is given to an index in 0..table.length-1; any other index makes get,
     * put and remove throw ArrayIndexOutOfBoundsException.
     */
    protected abstract int indexOf(K key);

    @Override
    public V get(Object o) {
        K key = CompareUtils.cast(o);
        return table[indexOf(key)];
    }

    @Override
    public V put(K key, V value) {
        assert value != null;
        int index = indexOf(key);
        V old = table[index];
        table[index] = value;
        // Count rises only when an empty slot is filled; put(k, a) then put(k, b) leaves count at
        // 1 and returns a.
        if (old == null)
            count++;
        return old;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Another array map is merged slot by slot; any other map is copied entry by entry through
        // put.
        if (!(map instanceof AbstractArrayMap)) {
            for (Entry<? extends K, ? extends V> e : map.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        } else {
            mergeFrom(CompareUtils.cast((AbstractArrayMap)map));
        }
    }

    /**
     * Copies every non-null slot of other over the same slot here and leaves slots that are null
     * in other untouched; e.g. this {0: a, 2: b} merged with {2: c, 3: d} gives {0: a, 2: c, 3:
     * d}, and count goes from 2 to 3.
     */
    public void mergeFrom(AbstractArrayMap<? extends K,? extends V> other) {
        assert this.table.length == other.table.length:
            "different key ranges (this = " + this.table.length + ", other = " + other.table.length + ")";
        for (int i = 0; i < table.length; i++) {
            V old = table[i];
            V val = other.table[i];
            if (val != null) {
                table[i] = val;
                if (old == null)
                    count++;
            }
        }
    }

    @Override
    public V remove(Object o) {
        K key = CompareUtils.cast(o);
        int index = indexOf(key);
        V old = table[index];
        table[index] = null;
        // Removing an absent key writes null over null and leaves count unchanged.
        if (old != null)
            count--;
        return old;
    }

    public boolean containsEntry(Entry<K,V> entry) {
        assert entry.getValue() != null;
        int index = indexOf(entry.getKey());
        V cur = table[index];
        // True only if the key's slot holds a value equal to the entry's value.
        if (cur != null && cur.equals(entry.getValue()))
            return true;
        else
            return false;
    }

    public boolean removeEntry(Entry<K,V> entry) {
        assert entry.getValue() != null;
        int index = indexOf(entry.getKey());
        V cur = table[index];
        if (cur != null && cur.equals(entry.getValue())) {
            table[index] = null;
            count--;
            return true;
        } else
            return false;
    }

    @Override
    public int size() {
        return count;
    }

    @Override
    public boolean isEmpty() {
        if (count == 0)
            return true;
        else
            return false;
    }

    @Override
    public void clear() {
        Arrays.fill(table, 0, table.length, null);
        count = 0;
    }

    @Override
    public boolean containsKey(Object o) {
        int index = indexOf(CompareUtils.cast(o));
        if (table[index] != null)
            return true;
        else
            return false;
    }

    @Override
    public boolean containsValue(Object o) {
        V val = CompareUtils.cast(o);
        assert val != null;
        for (Object v : table) {
            if (v == val)
                return true;
        }
        return false;
    }

    @Override
    public Collection<V> values() {
        return new ValuesView(this);
    }

    @Override
    public Set<K> keySet() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<Entry<K,V>> entrySet() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("{ ");
        // Prints slot indexes rather than keys, e.g. "{ 0: a, 3: b }".
        for (int i = 0; i < table.length; i++) {
            if (table[i] != null) {
                s.append(i);
                s.append(": ");
                s.append(table[i]);
                s.append(", ");
            }
        }
        // The header "{ " is two characters, so a longer builder means at least one entry was
        // written and its trailing ", " is trimmed; an empty map prints "{  }".
        if (s.length() > 2) {
            s.setLength(s.length()-2);
        }
        s.append(" }");
        return s.toString();
    }


}
