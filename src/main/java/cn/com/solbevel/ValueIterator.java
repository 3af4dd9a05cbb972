/*
 * Adapts an iterator of IdentityPairs to yield each pair's second item, delegating hasNext and
 * remove to the source iterator.
 */
package cn.com.solbevel;

import java.util.Iterator;

class ValueIterator implements Iterator {
	private final Iterator source;

	ValueIterator(Iterator sourceIt) {
		this.source = sourceIt;
	}

	@Override
	public boolean hasNext() {
		return source.hasNext();
	}

	@Override
	public Object next() {
		return ((IdentityPair) source.next()).second;
	}

	@Override
	public void remove() {
		source.remove();
	}
}
