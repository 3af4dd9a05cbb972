/*
 * Map entry for EntryIterator that stores only the key and looks the value up in the map on every
 * getValue, so it shows the map's current value.
 */
package cn.com.solbevel;

import java.util.Map;

class IteratorEntry
    implements Map.Entry
{
    private final Object key;
    final EntryIterator iterator;


    public IteratorEntry(EntryIterator iterator, Object key) {
        this.iterator = iterator;
        this.key = key;
    }


    @Override
    public Object getKey() {
        return key;
    }


    @Override
    public Object getValue() {
        return iterator.map.get(key);
    }


    @Override
    public Object setValue(Object value) {
        // Raise the iterator's expected count first, because put increments modCount while in
        // array mode and the iterator must stay usable afterwards.
        ++(iterator.expectedModCount);
        return iterator.map.put(key, value);
    }


    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode use only the key and ignore the value. Example: two entries with
        // key "a" and different values compare equal.
        if (this == obj) {
            return true;
        }

        if (! (obj instanceof Map.Entry)) {
            return false;
        }

        Map.Entry e = (Map.Entry)obj;
        if (key != null) {
            return key.equals(e.getKey());
        } else {
            return (e.getKey() == null);
        }
    }


    @Override
    public int hashCode() {
        return (key != null) ? key.hashCode() : 0;
    }
}
