/*
 * Thread-safe form of CompactSet guarded by a ReentrantReadWriteLock, with queries under the read
 * lock and changes under the write lock. Outside array mode the elements sit in a
 * ConcurrentHashMap, whose values the iterator returns. In array mode each change that reports
 * success bumps modCount, and SetIterator checks that count to fail fast. add rejects null
 * elements.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
  * Use ReentrantReadWriteLock to make it thread safe.
  */
public class LockedSet<T>
    extends CompactSet<T>
    implements Serializable, Cloneable
{
    /**
     * Shared with SetIterator, which locks it directly.
     */
    ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Bumped only for changes made in array mode, and except for clear only for those that report
     * success.
     */
    int modCount = 0;


    @Override
    public int size() {
        lock.readLock().lock();
        try {
            return super.size();
        } finally {
            lock.readLock().unlock();
        }
    }


    @Override
    public boolean isEmpty() {
        lock.readLock().lock();
        try {
            return super.isEmpty();
        } finally {
            lock.readLock().unlock();
        }
    }


    @Override
    public boolean contains(Object obj) {
        lock.readLock().lock();
        try {
            return super.contains(obj);
        } finally {
            lock.readLock().unlock();
        }
    }


    @Override
    public T findElement(T obj) {
        lock.readLock().lock();
        try {
            // The read lock covers only the lookup itself.
            return super.findElement(obj);
        } finally {
            lock.readLock().unlock();
        }
    }


    @Override
    public boolean add(T obj) {
        // Null is rejected before locking; the backing ConcurrentHashMap cannot hold null either.
        if (obj == null)
            throw new NullPointerException();
        lock.writeLock().lock();
        try {
            boolean result = super.add(obj);
            // Only a successful add counts; adding a duplicate returns false and leaves modCount
            // alone, so open iterators stay valid.
            if (result && isArrayMode()) { ++modCount; }
            return result;
        } finally {
            lock.writeLock().unlock();
        }
    }


    @Override
    public boolean remove(Object obj) {
        lock.writeLock().lock();
        try {
            boolean result = super.remove(obj);
            if (result && isArrayMode()) { ++modCount; }
            return result;
        } finally {
            lock.writeLock().unlock();
        }
    }


    @Override
    public boolean containsAll(Collection<?> collect) {
        lock.readLock().lock();
        try {
            return super.containsAll(collect);
        } finally { lock.readLock().unlock(); }
    }


    @Override
    public boolean addAll(Collection<? extends T> collect) {
        // An empty collection can add nothing, so it returns false without taking the lock.
        if (collect.isEmpty())
            return false;
        lock.writeLock().lock();
        try {
            boolean result = super.addAll(collect);
            if (result && isArrayMode()) { ++modCount; }
            return result;
        } finally { lock.writeLock().unlock(); }
    }


    @Override
    public boolean retainAll(Collection<?> collect) {
        lock.writeLock().lock();
        try {
            boolean result = super.retainAll(collect);
            // Example: retaining [a] from {a, b} removes b and returns true, so modCount goes up
            // by one for the whole call.
            if (result && isArrayMode()) { ++modCount; }
            return result;
        } finally { lock.writeLock().unlock(); }
    }


    @Override
    public boolean removeAll(Collection<?> collect) {
        // An empty collection removes nothing, so it returns false without taking the lock.
        if (collect.isEmpty())
            return false;
        lock.writeLock().lock();
        try {
            boolean result = super.removeAll(collect);
            if (result && isArrayMode()) { ++modCount; }
            return result;
        } finally { lock.writeLock().unlock(); }
    }


    @Override
    public void clear() {
        lock.writeLock().lock();
        try {
            // clear bumps modCount even when the set is already empty.
            if (isArrayMode()) { ++modCount; }
            super.clear();
        } finally { lock.writeLock().unlock(); }
    }


    @Override
    public boolean equals(Object obj) {
        lock.readLock().lock();
        try {
            // Only this set is locked; obj is read without holding its lock.
            return super.equals(obj);
        } finally { lock.readLock().unlock(); }
    }


    @Override
    public int hashCode() {
        lock.readLock().lock();
        try {
            return super.hashCode();
        } finally { lock.readLock().unlock(); }
    }


    @Override
    public Object clone() {
        lock.readLock().lock();
        try {
            return super.clone();
        } finally{ lock.readLock().unlock(); }
    }


    @Override
    public String toString() {
        lock.readLock().lock();
        try {
            return super.toString();
        } finally{ lock.readLock().unlock(); }
    }


    // -----------------
    // toArray methods.
    // -----------------

    @Override
    public Object[] toArray() {
        lock.readLock().lock();
        try {
            // The read lock is held while the parent builds the array, so no writer changes the
            // set partway through.
            return super.toArray();
        } finally { lock.readLock().unlock(); }
    }


    @Override
    public <T1> T1[] toArray(T1[] arg) {
        lock.readLock().lock();
        try {
            return super.toArray(arg);
        } finally { lock.readLock().unlock(); }
    }


    // -------------
    // backing map
    // -------------

    @Override

    protected Map<T, T> newMap() {
        // Backing map used outside array mode.
        return new ConcurrentHashMap<>();
    }


    @Override
    protected Object copyMap() {
        // Returns a new ConcurrentHashMap filled with the current backing map's entries.
        return new ConcurrentHashMap<>(asMap());
    }



    // --------
    // Iterator
    // --------

    @Override
    public Iterator<T> iterator() {
        lock.readLock().lock();
        try {
            // Array mode gets a fail-fast SetIterator; otherwise the map's values iterator is
            // returned, which ConcurrentHashMap keeps weakly consistent and which is not locked
            // during use.
            if (isArrayMode()) {
                return new SetIterator(this);
            } else {
                return asMap().values().iterator();
            }
        } finally { lock.readLock().unlock(); }
    }
}
