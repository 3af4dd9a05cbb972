/*
 * Map entry made by BlockStateEntryIterator for one occupied slot, keyed by the block that owns
 * that slot.
 */
package cn.com.solbevel;

import java.util.Map;

class BlockStateEntry implements Map.Entry {
	final BlockStateEntryIterator iterator;
	private final BasicBlock block;
	private final Object value;
	private final int index;

	BlockStateEntry(BlockStateEntryIterator iterator, BasicBlock block, Object value, int index) {
		this.iterator = iterator;
		this.block = block;
		this.value = value;
		this.index = index;
	}

	public BasicBlock getBlock() {
		return block;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Stores the value in the map's slot at this entry's index, with null wrapped as the sentinel,
	 * and returns the value captured when the entry was made.
	 */
	public Object setValue(Object value) {
		iterator.entrySet.map.slots[index] = iterator.entrySet.map.wrapNull(value);
		return this.value;
	}

	public Object getKey() {
		return getBlock();
	}
}
