/*
 * Iterates over a BlockStateMap's entries: for each occupied slot index that advance finds, it
 * fetches the block with that index from the map's graph and turns a stored sentinel back into
 * null.
 */
package cn.com.solbevel;

import java.util.Map;

class BlockStateEntryIterator extends BlockStateIterator {
	final BlockStateEntrySet entrySet;

	BlockStateEntryIterator(BlockStateEntrySet entrySet, BlockStateMap map) {
		super(map);
		this.entrySet = entrySet;
	}

	public Map.Entry nextEntry() {
		final int index = advance();
		final BasicBlock block = entrySet.map.graph.getBlock(index);
		final Object value = entrySet.map.unwrapNull(entrySet.map.slots[index]);
		return new BlockStateEntry(this, block, value, index);
	}

	public Object next() {
		return nextEntry();
	}

}
