package cn.com.solbevel;

import java.util.Iterator;

abstract class BlockStateIterator<I> implements Iterator<I> {
	final BlockStateMap map;

	private int currentIndex;
	/** -1 means we ran off the end of the slot array. */
	private int nextIndex;

	protected BlockStateIterator(BlockStateMap map) {
		this.map = map;
		currentIndex = -1;
		nextIndex = -1;
		// Moves to the first occupied slot, so hasNext is correct before the first next.
		advance();
	}

	public boolean hasNext() {
		return (nextIndex != -1);
	}

	public void remove() {
		if (currentIndex == -1) {
			throw new IllegalStateException();
		}
		assert map.slots[currentIndex] != null;
		// Clears the slot and leaves nextIndex alone, so iteration continues with the following
		// entry.
		map.slots[currentIndex] = null;
		map.size--;
	}

	/**
	 * Returns the index of the entry being handed out and looks ahead to the next occupied slot.
	 */
	public int advance() {
		currentIndex = nextIndex;

		int i = nextIndex+1;
		for (; i < map.slots.length; i++) {
			if (map.slots[i] != null) {
				break;
			}
		}
		if (i < map.slots.length) {
			nextIndex = i;
		} else {
			nextIndex = -1; // ran off the end of the slot array.
		}

		return currentIndex;
	}
}
