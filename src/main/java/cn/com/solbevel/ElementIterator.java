/*
 * Turns the slot index returned by the parent's advance into a block by looking it up in the key
 * set's map's graph.
 */
package cn.com.solbevel;

/**
 * Iterator over the keys of a BlockStateMap: each occupied slot is mapped back to its block through
 * the graph.
 */
class ElementIterator extends BlockStateIterator<BasicBlock> {
	final BlockStateKeySet keySet;

	ElementIterator(BlockStateKeySet keySet, BlockStateMap map) {
		super(map);
		this.keySet = keySet;
	}

	public BasicBlock next() {
		return keySet.map.graph.getBlock(advance());
	}
}
