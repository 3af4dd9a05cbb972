/*
 * An edge between two machine states that carries alternative matchers and a rule. transfer tries
 * the matchers in order and returns the first non-null resulting state, or null when none matches.
 * The hash is computed once from the matchers and the edge. Equality compares the edge and the
 * matchers but not the rule.
 */
package cn.com.solbevel;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import cn.com.solbevel.util.CompareUtils;

public class Transition extends StateEdge {

	private final FluentList<TransitionMatcher> matchers;
	private final LoadedRule rule;
	private final int hash;

	public Transition(MachineState from, MachineState to, FluentList<TransitionMatcher> matchers, LoadedRule rule) {
		super(from, to);
		this.matchers = matchers;
		this.rule = rule;
		// Computed once, so it reflects the matchers and the edge as they were at construction.
		hash = "transition".hashCode() ^ matchers.hashCode() ^ super.hashCode();
	}

	@Override
	@Nullable
	public FlowState transfer(Branch input, FlowState currentState) {
		// Order matters: an earlier matcher that succeeds hides any later one.
		for (TransitionMatcher matcher : matchers) {
			FlowState result = matcher.match(input, currentState, this);
			if (result == null) {
				continue;
			}
			return result;
		}
		return null;
	}

	@Override
	public LoadedRule getOutcome() {
		return rule;
	}

	@Override
	@NotNull
	protected String describeBody() {
		StringBuilder sb = new StringBuilder();
		Iterator<TransitionMatcher> it = matchers.iterator();
		while (it.hasNext()) {
			// Each matcher goes on its own line, indented eight spaces, with " |" after every
			// alternative except the last.
			sb.append("        ").append(it.next().describe());
			if (it.hasNext()) {
				sb.append(" |");
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public boolean equals(@NotNull Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Transition)) {
			return false;
		}
		// The edge part is compared by StateEdge; a different rule alone does not make transitions
		// unequal.
		if (!super.equals(obj)) {
			return false;
		}
		Transition that = (Transition) obj;
		if (!CompareUtils.areEqual(this.matchers, that.matchers)) {
			return false;
		}
		return true;
	}
}
