package cn.com.solbevel;

import java.util.Iterator;

/**
 * One entry of the stack of child iterators used by PrefixTreeIterator.
 */
class IteratorFrame<T> {

	/**
	 * Every frame reachable through parent still has an element left, so popping lands on a usable
	 * frame or on null.
	 */
	public final IteratorFrame<T> parent;
	public final Iterator<PrefixTreeNode<T>> iterator;

	/**
	 * Preconditions
	 * 	1.  iterator.hasNext()
	 */
	public IteratorFrame(IteratorFrame<T> parent,
			Iterator<PrefixTreeNode<T>> iterator) {
		
		assert iterator.hasNext();
		this.iterator = iterator;
		// an exhausted parent frame is skipped
		if ((parent == null) || parent.iterator.hasNext()) {
			this.parent = parent;
		} else {
			this.parent = parent.parent;
		}
	}

}
