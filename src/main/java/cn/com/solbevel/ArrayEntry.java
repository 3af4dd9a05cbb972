/*
 * A map entry tied to one slot of an iterator's items array: the key is fixed at creation, while
 * getValue and setValue read and write that slot directly, so the value always reflects the
 * array's current contents.
 */
package cn.com.solbevel;

import java.util.Map;

class ArrayEntry implements Map.Entry {
    final IndexedMapEntryIterator iterator;
    private final Object key;
    private final int index;

    ArrayEntry(IndexedMapEntryIterator iterator, Object key, int index) {
        this.iterator = iterator;
        this.key = key;
        this.index = index;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return iterator.items[index];
    }

    @Override
    public Object setValue(Object val) {
        assert val != null;
        Object old = iterator.items[index];
        iterator.items[index] = val;
        return old;
    }
}
