package cn.com.solbevel;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Visits values depth-first, giving a node's value before the values below it. Every frame on the
 * stack still has an element left.
 */
class PrefixTreeIterator<T> implements Iterator<T> {

	private IteratorFrame<T> stack; // remaining nodes to iterate.

	/**
	 * Constructs an iterator to visit all values in the subtree
	 * rooted at a particular node, of which the prefix has already
	 * been consumed.
	 */
	@SuppressWarnings("unchecked")
	public PrefixTreeIterator(PrefixTreeNode<T> node) {
		if (node != null) {
			this.stack = new IteratorFrame<T>(null,
					Collections.singletonList(node).iterator());
		} else {
			this.stack = null;
		}
		assert this.stack == null || this.stack.iterator.hasNext();
	}

	// inherit doc from {@link java.util.Iterator}.
	public boolean hasNext() {
		assert this.stack == null || this.stack.iterator.hasNext();
		return this.stack != null;
	}

	// inherit doc from {@link java.util.Iterator}.
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		} else {
			assert this.stack != null;

			PrefixTreeNode<T> node = this.stack.iterator.next();
			// Descends through valueless nodes until it reaches the first node that has a value.
			while (node.getValue() == null) {
				assert !node.isLeaf() : "useless node";
				this.stack = new IteratorFrame<T>(this.stack,
						node.getChildren().values().iterator());
				node = this.stack.iterator.next();
			}

			T val = node.getValue();
			// The children are pushed so they are visited next. After a leaf, exhausted frames
			// are popped.
			if (node.getChildren() != null) {
				this.stack = new IteratorFrame<T>(this.stack,
						node.getChildren().values().iterator());
			} else {
				while (this.stack != null && !this.stack.iterator.hasNext()) {
					this.stack = this.stack.parent;
				}
			}

			assert this.stack == null || this.stack.iterator.hasNext();

			return val;
		}
	}

	// inherit doc from {@link java.util.Iterator}.
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
