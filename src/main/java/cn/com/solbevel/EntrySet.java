/*
 * A set view of an IndexedMapBase's entries that holds no data of its own: iteration walks the
 * map's table through IndexedMapEntryIterator, and contains, remove, size and clear forward to the
 * map's containsEntry, removeEntry, size and clear. add is not overridden, so the inherited add
 * throws UnsupportedOperationException.
 */
package cn.com.solbevel;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

import cn.com.solbevel.util.CompareUtils;

class EntrySet<K,V> extends AbstractSet<Map.Entry<K,V>> {

    final IndexedMapBase<K,V> map;

    EntrySet(IndexedMapBase<K, V> map) {
        this.map = map;
    }

    @Override
    public Iterator<Map.Entry<K,V>> iterator() {
        return new IndexedMapEntryIterator(this, map.table);
    }

    @Override
    public boolean contains(Object o) {
        Map.Entry<K,V> entry = CompareUtils.cast(o);
        return map.containsEntry(entry);
    }

    @Override
    public boolean remove(Object o) {
        Map.Entry<K,V> entry = CompareUtils.cast(o);
        return map.removeEntry(entry);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public void clear() {
        map.clear();
    }
}
