/*
 * Key-set view over a BlockStateMap that iterates with ElementIterator and passes membership,
 * removal, size and clear to the map, so changes made through the view alter the map.
 */
package cn.com.solbevel;

import java.util.AbstractSet;
import java.util.Iterator;

class BlockStateKeySet extends AbstractSet<BasicBlock> {
	final BlockStateMap map;

	BlockStateKeySet(BlockStateMap map) {
		this.map = map;
	}

	public Iterator<BasicBlock> iterator() {
		return new ElementIterator(this, map);
	}

	public boolean contains(Object o) {
		return map.containsKey(o);
	}

	public boolean remove(Object o) {
		return map.removeKey(o);
	}

	public int size() {
		return map.size;
	}

	public void clear() {
		map.clear();
	}

}
