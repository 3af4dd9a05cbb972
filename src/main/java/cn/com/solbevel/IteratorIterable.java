/*
 * Wraps one existing iterator so a for-each loop can consume it; every iterator() call returns
 * that same instance.
 */
package cn.com.solbevel;

import java.util.Iterator;

class IteratorIterable<E> implements Iterable<E>
{

    private final Iterator<E> iterator;

    IteratorIterable (Iterator<E> iterator)
    {
        this.iterator = iterator;
    }

    @Override
    public Iterator<E> iterator ()
    {
        return iterator;
    }

}
