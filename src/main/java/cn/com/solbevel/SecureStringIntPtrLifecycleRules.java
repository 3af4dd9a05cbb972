/*
 * Tracks a pointer variable intptr. Assigning it the result of $securestring_to_intptr moves start
 * to live_intptr. From live_intptr, a $zerofree_intptr call with intptr as its only argument, or
 * an escape or return of intptr, leads to zeroed. The end of intptr's scope while live leads to
 * not_zeroed, the state registered with the second flag set and the not_zeroed key. Each
 * transition list is printed after it is registered.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SecureStringIntPtrLifecycleRules extends RuleBuilderBase {

	@Override
	protected void addRules() {
		final String[] rules = { "intptr" };
		for (final String rule : rules) {
			declareVariable(rule);
		}
	}

	@Override
	protected void addPostStages() {
		buildLiveRule();
		buildZeroedRule();
		buildNotZeroedRule();
	}

	@Override
	protected void addInitStages() {
		addState("start", true, false);
		addState("live_intptr", "resource/intptr_to_private/live");
		addState("zeroed");
		addState("not_zeroed", false, true, "resource/intptr_to_private/not_zeroed");
	}

	/**
	 * The argument list is only an UnknownEndMarker, so no argument binds intptr; the binding
	 * comes from the assignment in buildLiveRule.
	 */
	public FunctionCallRule unwrappedCall(String name) {
		List<TransitionMatcher> uncheckedArgs = new LinkedList<TransitionMatcher>();
		uncheckedArgs.add(new UnknownEndMarker());
		FunctionCallRule uncurried = createCall(name, uncheckedArgs, false);
		return uncurried;
	}

	/**
	 * Exactly one argument entry, intptr, with no UnknownEndMarker after it, and createCall's flag
	 * false.
	 */
	public FunctionCallRule intptrCall(String name) {
		List<TransitionMatcher> uncheckedArgs = new LinkedList<TransitionMatcher>();
		uncheckedArgs.add(createVariable("intptr", false, false));
		FunctionCallRule uncurried = createCall(name, uncheckedArgs, false);
		return uncurried;
	}

	private void buildLiveRule() {
		List<TransitionMatcher> initPatterns = new ArrayList<TransitionMatcher>();

		// intptr becomes live only through this assignment.
		VariableRule ptrClosed = createVariable("intptr", false, false);
		AssignmentPattern pattern = assignment(ptrClosed,
				unwrappedCall("$securestring_to_intptr"));

		initPatterns.add(pattern);

		addTransition("start", "live_intptr", initPatterns);
		System.out.println(initPatterns.toString());
	}

	private void buildZeroedRule() {
		List<TransitionMatcher> zeroPatterns = new ArrayList<TransitionMatcher>();

		FunctionCallRule zeroFree = intptrCall("$zerofree_intptr");

		zeroPatterns.add(zeroFree);

		// Escaping or returning intptr counts the same as freeing it.
		zeroPatterns.add(escapePattern("intptr"));

		zeroPatterns.add(returnPattern("intptr"));

		addTransition("live_intptr", "zeroed", zeroPatterns);
		System.out.println(zeroPatterns.toString());
	}

	private void buildNotZeroedRule() {
		List<TransitionMatcher> suspPatterns = new ArrayList<TransitionMatcher>();

		suspPatterns.add(createEndOfScope("intptr"));

		// Only live_intptr leads to not_zeroed, so zeroed has no path there.
		addTransition("live_intptr", "not_zeroed", suspPatterns);
		System.out.println(suspPatterns.toString());
	}

	@Override
	public String getId() {
		// Returns a fixed identifier string for this rule set.
		return "AF69462F-5AD2-4FBB-9DA5-543F2C7DB7A6";
	}

}
