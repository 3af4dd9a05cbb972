/*
 * Wraps an iterator so several threads can draw from it. next checks and takes under the object's
 * lock, so each element goes to exactly one caller, and a call made after the last element throws
 * NoSuchElementException.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class SafeIterator<T> {

    private final Iterator<T> iterator;

    public SafeIterator(Iterator<T> org) {
        this.iterator = org;
    }

    public SafeIterator(Iterable<T> org) {
        this.iterator = org.iterator();
    }

    synchronized public T next() {
        if (iterator.hasNext()) {
            return iterator.next();
        } else {
            throw new NoSuchElementException();
        }
    }

}
