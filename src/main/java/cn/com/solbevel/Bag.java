package cn.com.solbevel;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A simple implementation of a Bag (aka Multiset).
 */
public class Bag<E> implements Serializable {
    /**
     * The map passed to the constructor is used directly, not copied.
     */
    private final ConcurrentMap<E, AtomicInteger> counts;

    public Bag(ConcurrentMap<E, AtomicInteger> map) {
        this.counts = map;
    }

    public Bag() {
        this(new ConcurrentHashMap<E, AtomicInteger>());
    }

    /**
     * Adds the given element to this bag, with the given count.
     *
     * @return the count associated with the given object after the element has been added
     */
    public int add(E o, int amount) {
        // putIfAbsent followed by get means concurrent first adds of an element share a single
        // counter, so no increment is lost.
        counts.putIfAbsent(o, new AtomicInteger(0));
        AtomicInteger count = counts.get(o);
        // amount may be negative. The entry stays even when the count reaches zero or below, so
        // contains still returns true.
        return count.addAndGet(amount);
    }

    /**
     * Adds the given element to this bag.
     *
     * @return the count associated with the given object after the element has been added
     */
    public int add(E o) {
        return add(o, 1);
    }

    /**
     * Removes all occurrences of the given element from this bag.
     */
    public void remove(E o) {
        counts.remove(o);
    }

    /**
     * @return true if there is at least one occurrence of
     * the given element in this bag, or false otherwise
     */
    public boolean contains(E o) {
        return counts.containsKey(o);
    }

    /**
     * @return the number of occurrences of the given element in this bag
     */
    public int count(E o) {
        AtomicInteger n = counts.get(o);
        return n == null ? 0 : n.get();
    }

    @Override
    public String toString() {
        return counts.toString();
    }

    /**
     * Returns an iterator over the elements in this bag.
     * The iterator will return each element in this bag as many times
     * as that element occurs in the bag; use the <tt>count</tt> method
     * to determine how many occurrences of a particular element any iterator
     * will return.
     */
    public Iterator<E> iterator() {
        return iterator(false);
    }

    /**
     * @param unique whether each element is returned only once
     */
    public Iterator<E> iterator(boolean unique) {
        return new BagIterator<E>(counts.entrySet().iterator(), unique);
    }

    /**
     * @return a set of the elements contained in this bag.
     */
    public Set<E> elements() {
        // This is a live view of the keys, so later adds and removes show through it.
        return counts.keySet();
    }

    /**
     * @return the number of distinct elements in this bag.
     */
    public int size() {
        // Counts distinct keys, not total occurrences.
        return counts.size();
    }
}
