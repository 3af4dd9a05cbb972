/*
 * Tracks a resource r and a check result b. A $resource call with r first moves start to loaded.
 * While loaded, assigning b from isnothing(r), or from equals with r and a long-0 or no-argument
 * pattern, stays in loaded. A $release call with r first, a comparison of r or b, or an escape or
 * return of r moves loaded to released. The end of r's scope moves loaded to end_of_scope, the
 * state with the second flag set and the resource/leaked key. Each list is printed after it is
 * registered.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ResourceLifecycleRules extends RuleBuilderBase {

	@Override
	protected void addRules() {
		// b is declared with r because buildCompositeCall assigns into it and buildReleaseRule
		// compares it.
		final String[] rules = { "r", "b" };
		for (int i = 0; i < rules.length; i++) {
			declareVariable(rules[i]);
		}
	}

	@Override
	protected void addPostStages() {
		buildLoadedRule();
		buildNullEqualityRule();
		buildReleaseRule();
		buildEndOfScopeRule();
	}

	@Override
	protected void addInitStages() {
		addState("start", true, false);
		addState("loaded", "resource/acquired");
		addState("released");
		addState("end_of_scope", false, true, "resource/leaked");
	}

	/**
	 * $resource is the single acquiring name, matched with r as the first argument.
	 */
	private void buildLoadedRule() {
		List<TransitionMatcher> startRules = new ArrayList<TransitionMatcher>();
		FunctionCallRule disposableCall = resourceCall("$resource");

		startRules.add(disposableCall);

		addTransition("start", "loaded", startRules);
		System.out.println(startRules.toString());
	}

	/**
	 * r followed by an UnknownEndMarker, with createCall's flag true; $release reuses this shape.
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
	 * The call's result goes into b, which is created with its first flag true.
	 */
	public AssignmentPattern buildCompositeCall(String name,
			List<TransitionMatcher> concretion) {
		return assignment(createVariable("b", true, false), createCall(name, concretion, false));

	}

	/**
	 * Self-loop on loaded: performing one of these checks records it in b without leaving loaded.
	 */
	private void buildNullEqualityRule() {
		List<TransitionMatcher> loadedRules = new ArrayList<TransitionMatcher>();

		List<TransitionMatcher> isNothingInfo = new LinkedList<TransitionMatcher>();
		List<TransitionMatcher> equalsInfo1 = new LinkedList<TransitionMatcher>();
		List<TransitionMatcher> equalsInfo2 = new LinkedList<TransitionMatcher>();

		// A separate r variable is made for each of the three argument lists.
		VariableRule v1 = createVariable("r", false, false);
		VariableRule v2 = createVariable("r", false, false);

		BoolPattern intArg1 = new BoolPattern((long) 0);
		BoolPattern nullArg = new BoolPattern();

		VariableRule v3 = createVariable("r", false, false);

		// The lists end up as isnothing (r), equals (r, long-0 pattern) and equals (r, no-argument
		// pattern), registered in that order.
		isNothingInfo.add(v1);
		equalsInfo1.add(v2);
		equalsInfo1.add(intArg1);
		equalsInfo2.add(v3);
		equalsInfo2.add(nullArg);

		loadedRules.add(buildCompositeCall("isnothing", isNothingInfo));

		loadedRules.add(buildCompositeCall("equals", equalsInfo1));

		loadedRules.add(buildCompositeCall("equals", equalsInfo2));

		addTransition("loaded", "loaded", loadedRules);
		System.out.println(loadedRules.toString());
	}

	private void buildReleaseRule() {
		List<TransitionMatcher> releaseRules = new ArrayList<TransitionMatcher>();

		// $release is the only release call here; the directory rule sets also accept $release1
		// and $disposeAsync.
		releaseRules.add(resourceCall("$release"));

		releaseRules.add(createComparison("r", new BoolPattern(), true));

		// b compared with true uses flag true, and b compared with false uses flag false.
		releaseRules.add(createComparison("b", new BoolPattern(true), true));
		releaseRules.add(createComparison("b", new BoolPattern(false), false));

		// An escape or a return of r leads to released, the same as a release call.
		releaseRules.add(escapePattern("r"));
		releaseRules.add(returnPattern("r"));

		addTransition("loaded", "released", releaseRules);
		System.out.println(releaseRules.toString());
	}

	private void buildEndOfScopeRule() {
		List<TransitionMatcher> endOfScopeRules = new ArrayList<TransitionMatcher>();

		endOfScopeRules.add(createEndOfScope("r"));

		addTransition("loaded", "end_of_scope", endOfScopeRules);
		System.out.println(endOfScopeRules.toString());
	}

	@Override
	public String getId() {
		// Returns a fixed identifier string for this rule set.
		return "E391BA0E-A910-4FBA-87F9-A27ED9EE41F6";
	}

}
