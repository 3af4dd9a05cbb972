/*
 * Tracks the current SSA version of each key as a stack of refs, with nested scopes that undo
 * every push made since they opened. assignNew pushes a fresh version and logs the slot in
 * slotList. popScope pops one slot stack per log entry back to the size saved by the matching
 * pushScope, so pushScope and popScope calls must pair up.
 */
package cn.com.solbevel;

import com.google.common.collect.Queues;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public final class ScopedVarPool<L extends Key> implements VarScope<L> {

	public ScopedVarPool(cn.com.solbevel.util.Transformer<? super L, ? extends SimpleConstraint> converter) {
		this.converter = converter;
	}

	/**
	 * 压栈
	 */
	@Override
	public void pushScope() {
		scopeSizes.push(slotList.size());
	}

	/**
	 * 出栈
	 */
	@Override
	public void popScope() {
		int oldSize = scopeSizes.pop();
		for (int i = oldSize; i < slotList.size(); ++i) {
			VarSlot<L> slot = slotList.get(i);
			assert (slot != null) : "i = " + i + ", oldSize = " + oldSize + ", size = " + slotList.size() + ", stack = " + slotList;
			slot.stack().pop();
		}
		slotList.subList(oldSize, slotList.size()).clear();
	}

	@Override
	public NodeRef assignNew(L key, Constraint constraint) {
		VarSlot<L> slot = slots.get(key);
		if (slot == null) {
			slot = new VarSlot<>(key);
			slots.put(key, slot);
		}

		// Version numbers per key count up from 1: the first assignNew yields 1, the next 2, and
		// popping a scope never reuses a number.
		int version = slot.version;
		slot.version = version + 1;
		NodeRef element = new NodeRef(slot.key(), constraint, version);
		slot.stack().push(element);
		slotList.add(slot);
		return element;
	}

	@Override
	public NodeRef assignCurrent(L key) {
		VarSlot<L> slot = slots.get(key);
		if (slot == null) {
			slot = new VarSlot<>(key);
			slots.put(key, slot);
		}

		// With no version in effect, a version-0 ref built from the converter is pushed but not
		// logged, so no popScope removes it and later lookups return that same ref.
		if (slot.stack().isEmpty()) {
			NodeRef element = new NodeRef(key, converter.transform(key), 0);
			slot.stack().push(element);
		}

		return slot.stack().peek();
	}

	private final Map<L, VarSlot<L>> slots = new HashMap<>();
	private final cn.com.solbevel.util.Transformer<? super L, ? extends SimpleConstraint> converter;
	private final Deque<Integer> scopeSizes = Queues.newArrayDeque();
	private final ArrayList<VarSlot<L>> slotList = new ArrayList<>();
}
