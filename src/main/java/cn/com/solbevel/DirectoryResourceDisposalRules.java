/*
 * Tracks a directory resource r together with a result b. A $resource call with r first moves
 * start to loaded. While loaded, assigning b from isnothing(r), or from equals with r and either a
 * long-0 or a no-argument pattern, keeps the state at loaded. Any of these moves loaded to
 * released: a $release, $release1 or $disposeAsync call, a comparison of r or b, or an escape or
 * return of r. The end of r's scope moves loaded to end_of_scope. Each transition list is printed
 * after it is registered.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DirectoryResourceDisposalRules extends RuleBuilderBase {

	@Override
	protected void addRules() {
		// b receives the isnothing and equals results through buildCompositeCall and is then
		// compared in buildReleaseRule.
		final String[] rules = { "r", "b" };
		for (int i = 0; i < rules.length; i++) {
			declareVariable(rules[i]);
		}
	}

	@Override
	protected void addPostStages() {
		// buildNullEqualityRule adds loaded's self-loop before buildReleaseRule adds the checks on
		// b that follow it.
		buildLoadedRule();
		buildNullEqualityRule();
		buildReleaseRule();
		buildEndOfScopeRule();
	}

	@Override
	protected void addInitStages() {
		addState("start", true, false);
		addState("loaded", "resource/directory/acquired");
		addState("released");
		addState("end_of_scope", false, true, "resource/directory/leaked");
	}

	private void buildLoadedRule() {
		List<TransitionMatcher> startRules = new ArrayList<TransitionMatcher>();
		FunctionCallRule disposableCall = resourceCall("$resource");

		startRules.add(disposableCall);

		addTransition("start", "loaded", startRules);
		System.out.println(startRules.toString());
	}

	/**
	 * Serves both the acquiring call and the three release calls: r first, then an
	 * UnknownEndMarker, with createCall's flag true.
	 */
	public FunctionCallRule resourceCall(String name) {
		List<TransitionMatcher> unchecked = new LinkedList<TransitionMatcher>();
		VariableRule rsrcpos = createVariable("r", false, false);
		unchecked.add(rsrcpos);
		unchecked.add(new UnknownEndMarker());
		FunctionCallRule uncurried = createCall(name, unchecked, true);
		return uncurried;
	}

	/**
	 * Builds a call whose only argument entry is an UnknownEndMarker, with createCall's flag true.
	 */
	public FunctionCallRule dataReleaseCall(String name) {
		List<TransitionMatcher> unchecked = new LinkedList<TransitionMatcher>();
		// the variable is created but not passed as an argument
		createVariable("r", false, false);
		unchecked.add(new UnknownEndMarker());
		FunctionCallRule uncurried = createCall(name, unchecked, true);
		return uncurried;
	}

	/**
	 * The call's result is assigned to b, which is created with its first flag true, so isnothing
	 * and equals outcomes land in b.
	 */
	public AssignmentPattern buildCompositeCall(String name,
			List<TransitionMatcher> concretion) {
		return assignment(createVariable("b", true, false), createCall(name, concretion, false));

	}

	/**
	 * This transition goes from loaded back to loaded, so r stays loaded while b records the
	 * outcome of the check.
	 */
	private void buildNullEqualityRule() {
		List<TransitionMatcher> loadedRules = new ArrayList<TransitionMatcher>();

		List<TransitionMatcher> isNothingInfo = new LinkedList<TransitionMatcher>();
		List<TransitionMatcher> listenerInfo = new LinkedList<TransitionMatcher>();
		List<TransitionMatcher> equalsInfo = new LinkedList<TransitionMatcher>();

		// Three distinct r variables are made, one per argument list, so no VariableRule object is
		// shared between the calls.
		VariableRule v1 = createVariable("r", false, false);
		VariableRule v2 = createVariable("r", false, false);

		BoolPattern intArg1 = new BoolPattern((long) 0);
		BoolPattern nullArg = new BoolPattern();

		VariableRule v3 = createVariable("r", false, false);

		// isNothingInfo ends up as (r), listenerInfo as (r, no-argument pattern) and equalsInfo as
		// (r, long-0 pattern).
		isNothingInfo.add(v2);
		listenerInfo.add(v1);
		listenerInfo.add(nullArg);
		equalsInfo.add(v3);
		equalsInfo.add(intArg1);

		// equalsInfo with the long-0 pattern is added before listenerInfo with the no-argument
		// pattern; both use the call name equals.
		loadedRules.add(buildCompositeCall("isnothing", isNothingInfo));

		loadedRules.add(buildCompositeCall("equals", equalsInfo));

		loadedRules.add(buildCompositeCall("equals", listenerInfo));

		addTransition("loaded", "loaded", loadedRules);
		System.out.println(loadedRules.toString());
	}

	private void buildReleaseRule() {
		List<TransitionMatcher> releaseRules = new ArrayList<TransitionMatcher>();

		releaseRules.add(resourceCall("$release"));
		releaseRules.add(resourceCall("$release1"));
		releaseRules.add(resourceCall("$disposeAsync"));

		releaseRules.add(createComparison("r", new BoolPattern(), true));

		// b compared with true carries flag true, and b compared with false carries flag false.
		releaseRules.add(createComparison("b", new BoolPattern(true), true));
		releaseRules.add(createComparison("b", new BoolPattern(false), false));

		releaseRules.add(escapePattern("r"));
		releaseRules.add(returnPattern("r"));

		addTransition("loaded", "released", releaseRules);
		System.out.println(releaseRules.toString());
	}

	private void buildEndOfScopeRule() {
		List<TransitionMatcher> endOfScopeRules = new ArrayList<TransitionMatcher>();

		// end_of_scope is reachable only from loaded.
		endOfScopeRules.add(createEndOfScope("r"));

		addTransition("loaded", "end_of_scope", endOfScopeRules);

		System.out.println(endOfScopeRules.toString());
	}

	@Override
	public String getId() {
		// Returns a fixed identifier string for this rule set.
		return "61E7FF21-8649-4980-9F16-172B80B2BA69";
	}

}
