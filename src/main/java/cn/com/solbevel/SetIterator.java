/*
 * Fail-fast iterator over a LockedSet in array mode that reads the set's array one slot at a time.
 * Each query takes the set's read lock and remove takes its write lock. It throws
 * ConcurrentModificationException once the set's modCount moves away from the value recorded at
 * creation or the set leaves array mode.
 */
package cn.com.solbevel;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

class SetIterator implements Iterator
{
    final LockedSet set;

    // next() moves the cursor forward, remove() moves it back by one
    private int cursor;

    /**
     * Resynced after this iterator's own removals so that they do not trip the check.
     */
    private int expectedModCount;


    public SetIterator(LockedSet set)
    {
        this.set = set;
        cursor = 0;
        expectedModCount = set.modCount;
    }


    @Override
    public boolean hasNext()
    {
        set.lock.readLock().lock();
        try
        {
            if
            (
                (! set.isArrayMode())
                || (expectedModCount != set.modCount)
            )
            {
                throw new ConcurrentModificationException();
            }
            // Example: with three elements this is true for cursor 0, 1 and 2 and false at 3.
            return cursor < set.asArray().length;
        }
        finally { set.lock.readLock().unlock(); }
    }


    @Override
    public Object next() {
        set.lock.readLock().lock();
        try
        {
            if (! hasNext())
            {
                throw new NoSuchElementException();
            }
            // Post-increment returns the current slot, then advances the cursor.
            return set.asArray()[cursor++];
        }
        finally { set.lock.readLock().unlock(); }
    }


    public boolean hasPrevious()
    {
        set.lock.readLock().lock();
        try
        {
            if
            (
                (! set.isArrayMode())
                || (expectedModCount != set.modCount)
            )
            {
                throw new ConcurrentModificationException();
            }
            // True once next has returned at least one element.
            return cursor - 1 >= 0;
        }
        finally { set.lock.readLock().unlock(); }
    }


    @Override
    public void remove()
    {
        // The write lock is held across the check and the removal; the nested read lock in
        // hasPrevious is allowed for the thread holding the write lock.
        set.lock.writeLock().lock();
        try
        {
            if (! hasPrevious())
            {
                throw new IllegalStateException();
            }
            Object[] elements = set.asArray();
            // Step back to the slot returned by the last next and remove that element by value
            // through the set.
            cursor -= 1;
            set.remove(elements[cursor]);
            // set.remove bumps modCount while in array mode, so resync to let iteration continue.
            expectedModCount = set.modCount;
        }
        finally { set.lock.writeLock().unlock(); }
    }
}
