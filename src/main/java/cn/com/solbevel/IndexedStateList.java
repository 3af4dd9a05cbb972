/*
 * An ordered list of flow states plus a map from each state to its current merged value and
 * position. Adding a state equal to one already present merges the two in that slot instead of
 * appending.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

class IndexedStateList {

	private final List<FlowState> states;
	/**
	 * The value pairs the merged state stored in the list with its index there.
	 */
	private final Map<FlowState, Pair<FlowState, Integer>> indexByState;

	public IndexedStateList() {
		this.states = new ArrayList<>();
		indexByState = new HashMap<>();
	}

	/**
	 * Wraps the caller's list without copying it, so later adds change that list;
	 * StateSet.isCompatibleWith relies on this to grow its own states.
	 */
	public IndexedStateList(@NotNull List<FlowState> states) {
		this.states = states;
		this.indexByState = new HashMap<>(states.size());
		int index = 0;
		for (FlowState fs : states) {
			indexByState.put(fs, Pair.of(fs, index++));
		}
	}

	public boolean add(@NotNull FlowState fs) {
		// putIfAbsent reserves index states.size() for a new state, which becomes the slot after
		// the append below.
		Pair<FlowState, Integer> phase = indexByState.putIfAbsent(fs, Pair.of(fs, states.size()));
		if (phase == null) {
			states.add(fs);
			return true;
		} else {
			FlowState other = phase.getLeft();
			int index = phase.getRight();
			FlowState merged = other.merge(fs);
			// An unchanged merge leaves the list as it is and reports no change.
			if (merged == other) {
				return false;
			}
			// The entry is re-put so that later equal states merge into the merged value rather
			// than the stale one.
			indexByState.put(fs, Pair.of(merged, index));
			states.set(index, merged);
			return true;
		}
	}

	public List<FlowState> getStates() {
		return states;
	}

	public int size() {
		return states.size();
	}

}
