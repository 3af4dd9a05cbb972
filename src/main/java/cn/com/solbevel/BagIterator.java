/*
 * Walks a bag's count entries and returns each key as many times as its count read when the entry
 * is reached, or once per key when unique is set. remaining holds how many returns of current are
 * left; advance loads the next entry, and the constructor calls it so hasNext is already valid
 * before the first next.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

final class BagIterator<E> implements Iterator<E> {
    private final Iterator<Map.Entry<E, AtomicInteger>> source;
    private final AtomicInteger remaining;
    private final boolean distinct;
    private E current;

    public BagIterator(Iterator<Map.Entry<E, AtomicInteger>> iterator, boolean unique) {
        this.remaining = new AtomicInteger();
        this.source = iterator;
        this.distinct = unique;
        advance();
    }

    private void advance() {
        if (source.hasNext()) {
            Map.Entry<E, AtomicInteger> e = source.next();
            this.current = e.getKey();
            remaining.set(distinct ? 1 : e.getValue().get());
        } else {
            remaining.set(0);
        }
    }

    @Override
    public boolean hasNext() {
        return remaining.get() > 0;
    }

    @Override
    public E next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        E e = current;
        // Only after the last copy of current is handed out does the iterator pull the next entry
        // from source.
        if (remaining.get() > 1) {
            remaining.decrementAndGet();
        } else {
            advance();
        }
        return e;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Bag.remove called");
    }
}
