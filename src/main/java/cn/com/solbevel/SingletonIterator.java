/*
 * Yields one value exactly once. pending starts true, and the first next() clears it and returns
 * the value. Any later next() throws NoSuchElementException. remove is unsupported.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.NoSuchElementException;

class SingletonIterator<E> implements Iterator<E> {

    private final E value;
    boolean pending;

    SingletonIterator (E value) {
        this.value = value;
        this.pending = true;
    }

    @Override
    public boolean hasNext ()
    {
        return this.pending;
    }

    @Override
    public E next ()
    {
        if (!this.pending)
        {
            throw new NoSuchElementException ();
        }
        this.pending = false;
        return this.value;
    }

    @Override
    public void remove ()
    {
        throw new UnsupportedOperationException ();
    }
}
