/*
 * Thread-safe form of SmallMap that wraps each operation in a ReentrantReadWriteLock, with reads
 * under the read lock and changes under the write lock. The backing map it supplies to SmallMap is
 * a ConcurrentHashMap. While the map is in array mode each change bumps modCount, which
 * EntryIterator checks to detect changes during iteration. Compound operations such as
 * putIfAbsent, remove(key, value) and replace hold the write lock across both their check and
 * their change, so no other thread can act in between.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
  * Use ReentrantReadWriteLock to make it thread safe.
 */
public class LockedMap<K, V>
    extends SmallMap<K, V>
    implements Serializable, Cloneable, ConcurrentMap<K, V>
{
    /**
     * Shared with EntryIterator and EntrySetView, which lock it directly.
     */
    final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Changed only under the write lock and only while in array mode; never reset.
     */
    int modCount = 0;


    @Override
    protected Map<K, V> createMap() {
        // Backing map handed to SmallMap; as a ConcurrentHashMap it rejects nulls and gives weakly
        // consistent iterators.
        return new ConcurrentHashMap<>();
    }


    @Override
    protected Object cloneBacking() {
        // Returns a new ConcurrentHashMap filled with the current backing map's entries.
        return new ConcurrentHashMap<>(asMap());
    }


    @Override
    public int size() {
        lock.readLock().lock();
        try {
            return super.size();
        } finally { lock.readLock().unlock(); }
    }


    @Override
    public boolean isEmpty() {
        lock.readLock().lock();
        try {
            return super.isEmpty();
        } finally { lock.readLock().unlock(); }
    }


    @Override
    public boolean containsKey(Object key) {
        // Null is rejected before locking, matching ConcurrentMap, which does not allow null keys
        // or values.
        if (key == null)
            throw new NullPointerException();
        lock.readLock().lock();
        try {
            return super.containsKey(key);
        } finally { lock.readLock().unlock(); }
    }


    @Override
    public boolean containsValue(Object value) {
        if (value == null)
            throw new NullPointerException();
        lock.readLock().lock();
        try {
            return super.containsValue(value);
        } finally { lock.readLock().unlock(); }
    }


    @Override
    public V get(Object key) {
        lock.readLock().lock();
        try {
            return super.get(key);
        } finally { lock.readLock().unlock(); }
    }


    @Override
    public V put(K key, V value) {
        if ((key == null) || (value == null))
            throw new NullPointerException();
        lock.writeLock().lock();
        try {
            // modCount matters only to EntryIterator, which works only in array mode, so other
            // modes skip the bump.
            if (isArrayMode()) { ++modCount; }
            return super.put(key, value);
        } finally { lock.writeLock().unlock(); }
    }


    @Override
    public V putIfAbsent(K key, V value) {
        // Holding the write lock makes the check and the put one step; the nested calls take the
        // same lock again, which reentrancy allows.
        lock.writeLock().lock();
        try {
            if (this.containsKey(key))
                return this.get(key);
            if (isArrayMode()) { ++modCount; }
            return this.put(key, value);
        } finally { lock.writeLock().unlock(); }
    }


    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // An empty argument changes nothing, so it returns without locking or bumping modCount.
        if (map.isEmpty())
            return;
        lock.writeLock().lock();
        try {
            if (isArrayMode()) { ++modCount; }
            super.putAll(map);
        } finally { lock.writeLock().unlock(); }
    }


    @Override
    public V remove(Object key) {
        if (key == null)
            throw new NullPointerException();
        lock.writeLock().lock();
        try {
            if (isArrayMode()) { ++modCount; }
            return super.remove(key);
        } finally { lock.writeLock().unlock(); }
    }


    @Override
    public boolean remove(Object key, Object value) {
        // Removes only when the key is present and its value equals the given one. Example: with
        // a=1, remove(a, 1) removes a and returns true, while remove(a, 2) returns false.
        lock.writeLock().lock();
        try {
            if (! this.containsKey(key))
                return false;
            if (this.get(key).equals(value)) {
                if (isArrayMode()) { ++modCount; }
                this.remove(key);
                return true;
            } else {
                return false;
            }
        } finally { lock.writeLock().unlock(); }
    }


    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        // Replaces only when the current value equals oldValue. Example: with a=1, replace(a, 1,
        // 5) sets a to 5 and returns true, while replace(a, 2, 5) changes nothing.
        lock.writeLock().lock();
        try {
            if (! this.containsKey(key))
                return false;
            if (this.get(key).equals(oldValue)) {
                if (isArrayMode()) { ++modCount; }
                this.put(key, newValue);
                return true;
            } else {
                return false;
            }
        } finally { lock.writeLock().unlock(); }
    }


    @Override
    public V replace(K key, V oldValue) {
        // Puts the value only when the key already exists and returns the previous value; for an
        // absent key it returns null and changes nothing.
        lock.writeLock().lock();
        try {
            if (! this.containsKey(key))
                return null;
            if (isArrayMode()) { ++modCount; }
            return this.put(key, oldValue);
        } finally { lock.writeLock().unlock(); }
    }


    @Override
    public void clear() {
        lock.writeLock().lock();
        try {
            if (isArrayMode()) { ++modCount; }
            super.clear();
        } finally { lock.writeLock().unlock(); }
    }


    // ----------------------------------
    // Views
    // ----------------------------------

    @Override
    public Collection<V> values() {
        // The read lock covers only this call; later use of the returned collection is not locked
        // here.
        lock.readLock().lock();
        try {
            return super.values();
        } finally { lock.readLock().unlock(); }
    }


    @Override
    public Set<K> keySet() {
        lock.readLock().lock();
        try {
            return super.keySet();
        } finally { lock.readLock().unlock(); }
    }


    @Override
    public Set<Entry<K, V>> entrySet() {
        // No lock here; EntrySetView locks the map itself when it iterates or sizes.
        return new EntrySetView(this);
    }


    // ----------------------------------
    // other methods from Object
    // ----------------------------------

    @Override
    public Object clone() {
        lock.readLock().lock();
        try {
            // The read lock keeps writers out while the parent copies the state.
            return super.clone();
        } finally{ lock.readLock().unlock(); }
    }


    @Override
    public boolean equals(Object obj) {
        lock.readLock().lock();
        try {
            // Only this map is locked; obj is read without holding its lock.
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
    public String toString() {
        lock.readLock().lock();
        try {
            return super.toString();
        } finally{ lock.readLock().unlock(); }
    }
}
