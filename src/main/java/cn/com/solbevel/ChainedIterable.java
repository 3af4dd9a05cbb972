/*
 * Joins an iterable and an array into one iterable. Each call to iterator starts a fresh walk over
 * both.
 */
package cn.com.solbevel;

import java.util.Arrays;
import java.util.Iterator;

/**
 * The elements of an iterable, then those of an array, walked by a ChainedIterator.
 */
class ChainedIterable<E> implements Iterable<E> {

    private final Iterable<E> first;
    private final E[] rest;

    ChainedIterable(Iterable<E> first, E[] rest) {
        this.first = first;
        this.rest = rest;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<E> iterator() {
        Iterator<E> head = first.iterator();
        // The head iterator is both the current iterator, at index 0, and the first entry of the
        // array. The array is wrapped by Arrays.asList, so later changes to rest are seen by the
        // walk.
        return new ChainedIterator<>(0, head, new Iterator[]{head, Arrays.asList(rest).iterator()});
    }
}
