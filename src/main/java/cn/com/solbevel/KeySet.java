/*
 * A set view of an IndexedMapBase's keys: iteration walks the map's table through KeySetIterator,
 * and membership, removal, size and clear forward to the map, so changes through this view change
 * the map.
 */
package cn.com.solbevel;

import java.util.AbstractSet;
import java.util.Iterator;

import cn.com.solbevel.util.CompareUtils;

class KeySet<K,V> extends AbstractSet<K> {
    final IndexedMapBase<K, V> map;
    final IndexedMapBase source;

    KeySet(IndexedMapBase source, IndexedMapBase<K, V> map) {
        this.source = source;
        this.map = map;
    }

    @Override
    public Iterator<K> iterator() {
        return new KeySetIterator(this, map.table);
    }

    @Override
    public boolean contains(Object o) {
        K key = CompareUtils.cast(o);
        return map.containsKey(key);
    }

    @Override
    public boolean remove(Object o) {
        K key = CompareUtils.cast(o);
        // A non-null result means the key held a value, which has now been removed from the map.
        if (map.remove(key) != null)
            return true;
        else
            return false;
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
