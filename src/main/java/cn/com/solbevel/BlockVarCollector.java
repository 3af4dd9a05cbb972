/*
 * Records one block's key assignments in call order as parallel key/value/assigner arrays, which
 * FlowAnalysis later replays to build SSA versions. It also notes which blocks touch each key. An
 * action assignment adds the block under the key in the map passed as the constructor's outMap
 * argument. It also marks the key dirty unless this block already finished it. A constraint
 * assignment or markFinished adds the block to the map passed as the inMap argument.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.ArrayUtils;
import cn.com.solbevel.util.CompareUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class BlockVarCollector<L extends Key> implements LoadSink<L> {

	public BlockVarCollector(BasicBlock block, Map<L, Set<BasicBlock>> outMap, Map<L, Set<BasicBlock>> inMap, Set<L> dirtySet) {
		this.block = block;
		this.inMap = outMap;
		this.outMap = inMap;
		this.dirtySet = dirtySet;
		this.finished = new HashSet<>();
	}

	/**
	 * FlowAnalysis passes null for that map when it runs without the load pass, so only the dirty
	 * mark is kept.
	 */
	@Override
	public <U extends Action> void assign(L key, U action, VarAssigner<? super U> assigner) {
		append(key, action, assigner);
		if (inMap != null) {
			FlowAnalysis.addToSetMap(inMap, key, block);
		}
		if (!finished.contains(key)) {
			dirtySet.add(key);
		}
	}

	@Override
	public <D extends SimpleConstraint> void assign(L key, D constraint, VarAssigner<? super D> assigner) {
		append(key, constraint, assigner);
		markFinished(key);
	}

	@Override
	public void markFinished(L key) {
		FlowAnalysis.addToSetMap(outMap, key, block);
		finished.add(key);
	}

	@Override
	public void finish() {
	}

	private void append(L key, Object obj, VarAssigner<?> assigner) {
		assert (key != null);
		assert (obj != null);
		assert (assigner != null);
		// Capacity doubles with a floor of 2 (0, 2, 4, 8, ...), so n appends copy O(n) elements in
		// total.
		int length = keys.length;
		if (size >= length) {
			assert (size == length);
			int newLength = Math.max(2, length * 2);
			Object[] newKeys = CompareUtils.uncheckedCast(new Object[newLength]);
			Object[] newObjects = new Object[newLength];
			VarAssigner<?>[] newAssigners = new VarAssigner<?>[newLength];
			System.arraycopy(keys, 0, newKeys, 0, size);
			System.arraycopy(values, 0, newObjects, 0, size);
			System.arraycopy(assigners, 0, newAssigners, 0, size);
			keys = newKeys;
			values = newObjects;
			assigners = newAssigners;
		}
		assert (key instanceof Key);
		keys[size] = key;
		values[size] = obj;
		assigners[size] = assigner;
		++size;
	}

	private final BasicBlock block;
	private final Map<L, Set<BasicBlock>> inMap;
	private final Map<L, Set<BasicBlock>> outMap;
	private final Set<L> dirtySet;
	private final Set<L> finished;
	int size = 0;
	Object[] keys = ArrayUtils.EMPTY_OBJECTS;
	Object[] values = ArrayUtils.EMPTY_OBJECTS;
	VarAssigner<?>[] assigners = EMPTY_ASSIGNERS;
	private static final VarAssigner<?>[] EMPTY_ASSIGNERS = new VarAssigner[0];
}
