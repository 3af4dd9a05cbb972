/*
 * Walks an array from front to back with one cursor; next turns an out-of-bounds read into
 * NoSuchElementException, and remove always refuses.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Wraps an array into a cheap Iterator class.
 */
public final class ArrayIterator<T> implements Iterator<T> {

	private final T[] items;
	/**
	 * Index of the next element to return; it moves forward even when next fails past the end.
	 */
	private int index;

	public ArrayIterator(T[] items) {
		this.items = items;
		this.index = 0;
	}

	public boolean hasNext() {
		if (index < items.length) {
			return true;
		}

		return false;
	}

	public T next() {
		try {
			return items[index++];
		} catch (java.lang.ArrayIndexOutOfBoundsException e) {
			// in contract
			throw new NoSuchElementException();
		}
	}

	public void remove() {
		// in contract
		throw new java.lang.UnsupportedOperationException();
	}

}
