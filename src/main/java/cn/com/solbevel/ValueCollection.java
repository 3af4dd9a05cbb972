/*
 * Raw collection over the values of a BlockStateMap that owns the storage: iteration walks the
 * map's slots through BlockStateIterator, passing each slot through unwrapNull.
 */
package cn.com.solbevel;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * Live view of the map's values, stored nulls included. Size, membership and clearing go through
 * the map, so changes appear in both.
 */
class ValueCollection extends AbstractCollection {
	final BlockStateMap map;

	ValueCollection(BlockStateMap map) {
		this.map = map;
	}

	public Iterator iterator() {
		return new BlockStateIterator<Object>(map) {
			public Object next() {
				return map.unwrapNull(map.slots[advance()]);
			}
		};
	}

	public boolean contains(Object o) {
		return map.containsValue(o);
	}

	public int size() {
		// Reads the map's size field directly rather than counting.
		return map.size;
	}

	public void clear() {
		map.clear();
	}
}
