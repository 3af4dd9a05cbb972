/*
 * Holds one key's stack of versions and its next version number, starting at 1.
 */
package cn.com.solbevel;

import java.util.Stack;

class VarSlot<L extends Key> {

	public VarSlot(L key) {
		this.key = key;
	}

	public L key() {
		return key;
	}

	public Stack<NodeRef> stack() {
		return stack;
	}

	int version = 1;
	private final Stack<NodeRef> stack = new Stack<>();
	private final L key;
}
