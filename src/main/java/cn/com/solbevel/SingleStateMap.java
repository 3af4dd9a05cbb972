/*
 * Resolver that holds a single State for every block, so lookup ignores its key.
 */
package cn.com.solbevel;

import java.util.Collection;

public class SingleStateMap implements Resolver {
	private final State state;
	private final String label;

	public SingleStateMap(State state, String label) {
		this.state = state;
		this.label = label;
	}

	public State lookup(BasicBlock key) {
		return state;
	}

	public Collection<BasicBlock> lookupAll(Resolver subsequent, BasicBlock predecessor) {
		if (DebugFlags.getProfileMerges()) {
			Profiler.incrementCounter(label+"Merge.SingleStateMap");
			Profiler.startScope(label+".Merge.SingleStateMap");
		}
		try {
			// The subsequent resolver must also be a SingleStateMap, or this cast throws
			// ClassCastException.
			SingleStateMap other = (SingleStateMap) subsequent;

			// merge immediate.
			BasicBlock succ = null;
			// The target block is passed only when the predecessor has exactly one successor;
			// otherwise the compatibility check receives null.
			if (predecessor.getSuccs().size() == 1) {
				succ = predecessor.getSuccs().get(0);
			}
			// An incompatible state yields null, which means nothing to propagate; otherwise all
			// of the predecessor's successors are returned.
			if (!state.isCompatibleWith(other.state, succ)) {
				return null;
			}
			return predecessor.getSuccs();
		} finally {
			if (DebugFlags.getProfileMerges()) {
				Profiler.endScope();
			}
		}
	}
}
