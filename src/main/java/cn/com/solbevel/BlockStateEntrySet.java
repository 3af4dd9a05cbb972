/*
 * Entry-set view backed directly by a BlockStateMap, so its size, clear and iteration read or
 * change the map's own slots.
 */
package cn.com.solbevel;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

import cn.com.solbevel.util.CompareUtils;

class BlockStateEntrySet extends AbstractSet {
	final BlockStateMap map;

	BlockStateEntrySet(BlockStateMap map) {
		this.map = map;
	}

	public Iterator iterator() {
		return new BlockStateEntryIterator(this, map);
	}

	public boolean contains(Object o) {
		if (!(o instanceof Map.Entry)) {
			return false;
		}

		Map.Entry e = (Map.Entry) CompareUtils.cast(o);
		// The key must be a BasicBlock, whose index selects the slot; a null slot means no entry,
		// while a sentinel slot matches a null value.
		final Object slot = map.slots[((BasicBlock) e.getKey()).getIndex()];
		return (slot != null && (CompareUtils.equal(e.getValue(), map.unwrapNull(slot))));
	}

	public boolean remove(Object o) {
		if (!(o instanceof Map.Entry)) {
			return false;
		}
		// Removal goes through removeIfChanged, which clears the slot only when the stored value
		// is a different reference from the entry's value.
		Map.Entry e = (Map.Entry) CompareUtils.cast(o);
		//noinspection unchecked
		return map.removeIfChanged(e);
	}

	public int size() {
		return map.size;
	}

	public void clear() {
		map.clear();
	}
}
