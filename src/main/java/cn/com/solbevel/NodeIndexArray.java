/*
 * Maps blocks to ints through a fixed array indexed by computeIndex; an unset block reads 0 and an
 * out-of-range index throws.
 */
package cn.com.solbevel;

class NodeIndexArray implements NodeIntMap<BasicBlock> {
	private final int[] values;

	public NodeIndexArray(int size) {
		this.values = new int[size];
	}

	@Override
	public int get(BasicBlock block) {
		return values[block.computeIndex()];
	}

	@Override
	public void put(BasicBlock block, int value) {
		values[block.computeIndex()] = value;
	}
}
