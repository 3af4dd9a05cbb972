/*
 * Adapts an iterator of IdentityPairs to yield each pair's first item; hasNext and remove pass
 * straight to the source.
 */
package cn.com.solbevel;

import java.util.Iterator;

class KeyIterator implements Iterator {
	private final Iterator source;

	KeyIterator(Iterator sourceIt) {
		this.source = sourceIt;
	}

	@Override
	public boolean hasNext() {
		return source.hasNext();
	}

	@Override
	public Object next() {
		return ((IdentityPair) source.next()).first;
	}

	@Override
	public void remove() {
		source.remove();
	}
}
