/*
 * Tracks a resource variable r through the states start, loaded, released and end_of_scope. A
 * $comopen or $comopen1 call taking r first moves r to loaded. From loaded, any of these moves it
 * to released: a $dispose, $disposeAsync or $comclose call, a comparison of r with a no-argument
 * BoolPattern, or an escape or return of r. The end of r's scope while loaded moves it to
 * end_of_scope, the state registered with the second flag set and the leaked description key. Each
 * list is printed once it is registered.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ComResourceLifecycleRules extends RuleBuilderBase {

	@Override
	protected void addRules() {
		// r is the name used by comOpenCall and by every comparison, escape, return and
		// end-of-scope matcher below.
		final String[] rules = { "r" };
		for (int i = 0; i < rules.length; i++) {
			declareVariable(rules[i]);
		}
	}

	@Override
	protected void addPostStages() {
		buildLoadedRule();
		buildReleaseRule();
		buildEndOfScopeRule();
	}

	@Override
	protected void addInitStages() {
		addState("start", true, false);
		addState("loaded", "statedesc.dotnet.resource.acquired");
		addState("released");
		addState("end_of_scope", false, true, "statedesc.dotnet.resource.leaked");
	}

	/**
	 * Serves both the acquiring and the releasing calls: r as the first argument, then an
	 * UnknownEndMarker, with createCall's flag true. Each call makes a new list and a new r
	 * variable.
	 */
	private FunctionCallRule comOpenCall(String name) {
		ArrayList<TransitionMatcher> unchecked = new ArrayList<TransitionMatcher>();
		VariableRule rsrcPos = createVariable("r", false, false);
		unchecked.add(rsrcPos);
		unchecked.add(new UnknownEndMarker());
		return createCall(name, unchecked, true);
	}

	/**
	 * Wraps a call to name over the given arguments in an assignment to a b variable created with
	 * flags false, false; createCall's flag is false here.
	 */
	public AssignmentPattern buildCompositeCall(String name,
			List<TransitionMatcher> concretion) {
		return assignment(createVariable("b", false, false), createCall(name, concretion, false));

	}

	private void buildLoadedRule() {
		List<TransitionMatcher> startRules = new ArrayList<TransitionMatcher>();

		// Either of the two acquiring names, with r first, moves r from start to loaded.
		FunctionCallRule iterator = comOpenCall("$comopen");
		FunctionCallRule iterator1 = comOpenCall("$comopen1");

		startRules.add(iterator);

		startRules.add(iterator1);

		addTransition("start", "loaded", startRules);
		System.out.println(startRules.toString());
	}

	private void buildReleaseRule() {
		List<TransitionMatcher> releaseRules = new ArrayList<TransitionMatcher>();
		VariableRule var = createVariable("r", false, false);
		VariableRule var2 = createVariable("r", false, false);
		VariableRule var3 = createVariable("r", false, false);

		// these argument lists are built but not used by any rule
		List<TransitionMatcher> uncheckedArgs = new LinkedList<TransitionMatcher>();
		uncheckedArgs.add(var);
		BoolPattern intArg2 = new BoolPattern((long) 0);

		uncheckedArgs.add(intArg2);

		List<TransitionMatcher> equalsArgs = new LinkedList<TransitionMatcher>();
		equalsArgs.add(var2);
		equalsArgs.add(new BoolPattern());

		List<TransitionMatcher> isNothingArgs = new LinkedList<TransitionMatcher>();
		isNothingArgs.add(var3);

		// Release goes through comOpenCall too, so a release call must likewise pass r as its
		// first argument.
		FunctionCallRule iterator = comOpenCall("$dispose");

		releaseRules.add(iterator);

		FunctionCallRule iterator1 = comOpenCall("$disposeAsync");

		releaseRules.add(iterator1);

		FunctionCallRule iterator2 = comOpenCall("$comclose");

		releaseRules.add(iterator2);

		// Comparing r with the no-argument pattern, with the last flag true, counts as a release.
		releaseRules.add(createComparison("r", new BoolPattern(), true));

		// Escaping r or returning it is treated like a release and also leads to released.
		releaseRules.add(escapePattern("r"));

		releaseRules.add(returnPattern("r"));

		addTransition("loaded", "released", releaseRules);
		System.out.println(releaseRules.toString());

	}

	private void buildEndOfScopeRule() {
		List<TransitionMatcher> endOfScopeRules = new ArrayList<TransitionMatcher>();

		// Only loaded has a transition to end_of_scope, so a resource that is already released has
		// no path there.
		endOfScopeRules.add(createEndOfScope("r"));

		addTransition("loaded", "end_of_scope", endOfScopeRules);
		System.out.println(endOfScopeRules.toString());
	}

	@Override
	public String getId() {
		// Returns a fixed identifier string for this rule set.
		return "A2D5A8D6-A6C5-4B0F-BFBC-950C34A797B5";
	}

}
