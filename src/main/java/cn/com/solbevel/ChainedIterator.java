/*
 * Iterates over an array of iterators in order, starting from the iterator given with its index.
 * Each next() reads from the current iterator and moves one slot along the array once that
 * iterator is exhausted. remove() goes to whichever iterator produced the last element.
 */
package cn.com.solbevel;

import java.util.Iterator;

class ChainedIterator<E> implements Iterator<E> {

    private final Iterator<E>[] iterators;
    int index;
    Iterator<E> previous;
    Iterator<E> current;

    ChainedIterator (int index, Iterator<E> current,
            Iterator<E>[] iterators ) {
        this.iterators = iterators;
        this.index = index;
        this.previous = null;
        this.current = current;
    }

    @Override
    public boolean hasNext ()
    {
        return this.current.hasNext ();
    }

    @Override
    public E next ()
    {
        E next = this.current.next ();
        // previous is recorded before any switch, so remove() reaches the iterator that actually
        // returned this element rather than its successor.
        this.previous = this.current;
        if (!this.current.hasNext () && index + 1 < this.iterators.length)
        {
            this.current = this.iterators[++this.index];
        }
        return next;
    }

    @Override
    public void remove ()
    {
        if (this.previous == null)
        {
            throw new IllegalStateException ("remove called before next");
        }
        this.previous.remove ();
    }
}
