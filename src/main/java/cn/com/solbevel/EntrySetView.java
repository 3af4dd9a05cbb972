/*
 * Set view of a LockedMap's entries that takes its size from the map and chooses its iterator by
 * the map's storage mode.
 */
package cn.com.solbevel;

import java.util.AbstractSet;
import java.util.Iterator;

// auxiliary object, return by entrySet() method.
class EntrySetView
    extends AbstractSet
{
    final LockedMap map;


    EntrySetView(LockedMap map) {
        super();
        this.map = map;
    }


    @Override
    public Iterator iterator() {
        // Under the read lock, array mode gets an EntryIterator; otherwise the backing map's own
        // entry-set iterator is returned, and that one is not locked while in use.
        map.lock.readLock().lock();
        try {
            if (map.isArrayMode()) {
                return new EntryIterator(map);
            } else {
                return map.asMap().entrySet().iterator();
            }
        } finally { map.lock.readLock().unlock(); }
    }


    @Override
    public int size() {
        // No lock here because the map's size takes the read lock itself.
        return map.size();
    }
}
