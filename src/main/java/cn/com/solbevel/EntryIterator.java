/*
 * Iterates a LockedMap while the map is in array mode, reading every second slot of the map's
 * array (0, 2, 4, ...) as a key and wrapping it in an entry that reads and writes through the map.
 * Each query takes the map's read lock and remove takes its write lock. The iterator records the
 * map's modCount when created and throws ConcurrentModificationException once that count changes
 * or the map leaves array mode, so changes made by other code stop it.
 */
package cn.com.solbevel;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

class EntryIterator
    implements Iterator
{
    final LockedMap map;

    private int index;

    /**
     * Snapshot of map.modCount; remove and IteratorEntry.setValue update it so that changes made
     * through this iterator do not make it fail.
     */
    int expectedModCount;


    public EntryIterator(LockedMap map) {
        this.map = map;
        index = 0;
        expectedModCount = map.modCount;
    }


    @Override
    public boolean hasNext() {
        map.lock.readLock().lock();
        try {
            // Leaving array mode counts as a concurrent change too, since index only has meaning
            // as a position in the map's array.
            if ((!map.isArrayMode())
                || (expectedModCount != map.modCount)
            ) {
                throw new ConcurrentModificationException();
            }
            // Example: an array of length 6 yields keys at 0, 2 and 4; once index reaches 6 this
            // returns false.
            return index < map.asArray().length;
        } finally { map.lock.readLock().unlock(); }
    }


    // return entry instead of element.
    public Map.Entry nextEntry() {
        map.lock.readLock().lock();
        try {
            // hasNext takes the read lock again while this method holds it, which
            // ReentrantReadWriteLock allows for a thread that already holds the read lock.
            if (! hasNext()) {
                throw new NoSuchElementException();
            }

            IteratorEntry re = new IteratorEntry(this, map.asArray()[index]);
            // Step by two so the slot after each key is skipped.
            index += 2;
            return re;
        } finally { map.lock.readLock().unlock(); }
    }


    public boolean hasPrevious() {
        map.lock.readLock().lock();
        try {
            if ((!map.isArrayMode())
                || (expectedModCount != map.modCount)
            ) {
                throw new ConcurrentModificationException();
            }
            // True once at least one entry has been returned, because index is then at least 2.
            return index - 2 >= 0;
        } finally { map.lock.readLock().unlock(); }
    }


    @Override
    public void remove() {
        // The write lock is held across the check and the removal; the nested read lock in
        // hasPrevious is allowed for the thread holding the write lock.
        map.lock.writeLock().lock();
        try {
            if (! hasPrevious()) {
                throw new IllegalStateException();
            }

            // Step back to the key returned last and remove it through the map, which bumps
            // modCount while in array mode.
            index -= 2;
            map.remove(map.asArray()[index]);
            // Resync the snapshot so this iterator keeps working after its own removal.
            expectedModCount = map.modCount;
        } finally { map.lock.writeLock().unlock(); }
    }


    @Override
    public Object next() {
        // Each element is an IteratorEntry rather than a bare key, as an entry-set iterator needs.
        return nextEntry();
    }
}
