/*
 * Matches the branch that ends a function scope, but only while the match state is terminal. With
 * allowNested off, explicit ends are rejected. The pattern binds no variables, so its candidate
 * set is empty. equals and hashCode ignore allowNested, while compareWith sorts instances with it
 * set before those without.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/** Matches the end of a function scope. */
public class EndFunctionPattern extends Operation {
	private static final String END_FUNCTION_TEXT = "#end_function()";
	private boolean allowNested;
	public EndFunctionPattern(boolean allowNested) {
		this.allowNested = allowNested;
	}

	@Override
	public NodeKind getKind() {
		return NodeKind.END_FUNCTION;
	}

	@Override
	public @NotNull PersistentSet<MachineVariable> getCandidates() {
		return PersistentSet.empty();
	}

	@Override
	protected String extractText(Branch node, MatchState state) {
		if (!(node instanceof EndFunctionBranch))
			return null;
		if (!state.isTerminal())
			return null;
		EndFunctionBranch end = (EndFunctionBranch) node;
		// Returns null to reject an explicit end when nesting isn't allowed; otherwise a fixed
		// label string is the match text.
		return !allowNested && end.isExplicit() ? null : "方法结束";
	}

	@Override
	public String describe() {
		return END_FUNCTION_TEXT;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		return o instanceof EndFunctionPattern;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public int compareWith(TransitionMatcher matcher) {
		int rc = this.getClass().getName().compareTo(
				matcher.getClass().getName());
		if (rc != 0)
			return rc;
		EndFunctionPattern other = (EndFunctionPattern) matcher;
		if (allowNested != other.allowNested)
			return allowNested ? -1 : 1;
		return 0;
	}

	@Override
	public int compareTo(Object o) {
		return compareWith((TransitionMatcher) o);
	}
}
