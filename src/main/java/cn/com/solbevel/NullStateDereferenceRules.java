/*
 * Tracks a variable f from the moment it is assigned either the no-argument BoolPattern or an
 * EnumArgument built from Operator.AS, which moves start to null_state. From null_state: a call
 * passing f first leads to dereferenced, the state with the second flag set and the
 * null/dereference key. A call whose first argument is the negated f pattern, or assigning the
 * no-argument pattern to f, leads to set. Assigning b from equals, isnothing or isNullOrEmpty over
 * f loops back to null_state. Comparisons of f or b, or a $has_value call, lead to checked, and
 * the end of f's scope leads to end_of_scope. No list is printed here.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NullStateDereferenceRules extends RuleBuilderBase {

	@Override
	protected void addRules() {
		// f is the tracked name; b holds the results assigned by buildCompositeCall and compared
		// in buildCheckedRule.
		final String[] rules = { "f", "b" };
		for (int i = 0; i < rules.length; i++) {
			String rule = rules[i];
			declareVariable(rule);
		}
	}

	@Override
	protected void addPostStages() {
		buildStateInit();
		buildDereferenceRule();
		buildSetRule();
		buildNullStateRule();
		buildCheckedRule();
		buildEndOfScopeRule();
	}

	@Override
	protected void addInitStages() {
		// Every transition except the initial one leaves from null_state, so set, checked,
		// end_of_scope and dereferenced have no outgoing transitions in this class.
		addState("start", true, false);
		addState("set");
		addState("null_state", "null/initialized");
		addState("checked", "null/checked");
		addState("end_of_scope");
		addState("dereferenced", false, true, "null/dereference");
	}

	private void buildStateInit() {
		List<TransitionMatcher> startCalls = new ArrayList<TransitionMatcher>();

		VariableRule var = createVariable("f", false, false);

		BoolPattern arg = new BoolPattern();

		// The same VariableRule var is the target of both starting assignments.
		startCalls.add(assignment(var, arg));

		EnumArgument enumArg = new EnumArgument(Operator.AS);

		startCalls.add(assignment(var, enumArg));

		addTransition("start", "null_state", startCalls);

	}

	/**
	 * f first, then an UnknownEndMarker, with createCall's flag true.
	 */
	public FunctionCallRule dereferenceCall(String name) {
		List<TransitionMatcher> unchecked = new LinkedList<TransitionMatcher>();

		VariableRule inPosition = createVariable("f", false, false);

		unchecked.add(inPosition);
		unchecked.add(new UnknownEndMarker());
		FunctionCallRule uncurried = createCall(name, unchecked, true);
		return uncurried;
	}

	/**
	 * f is wrapped in a NegatedReference that is enabled before it enters the argument list, and
	 * createCall's flag is false, unlike dereferenceCall's true. buildSetRule uses this with $any
	 * and buildCheckedRule with $has_value.
	 */
	public FunctionCallRule setStateCall(String name) {
		List<TransitionMatcher> unchecked = new LinkedList<TransitionMatcher>();
		VariableRule setInPosition = createVariable("f", false, false);
		NegatedReference negatedInPosition = new NegatedReference(
				setInPosition);
		negatedInPosition.setEnabled(true);
		unchecked.add(negatedInPosition);
		unchecked.add(new UnknownEndMarker());
		FunctionCallRule uncurried = createCall(name, unchecked, false);
		return uncurried;
	}

	public AssignmentPattern buildCompositeCall(String name,
			List<TransitionMatcher> concretion) {
		return assignment(createVariable("b", true, false), createCall(name, concretion, false));
	}

	private void buildDereferenceRule() {
		List<TransitionMatcher> dereferencedRules = new ArrayList<TransitionMatcher>();
		// the variable is created but not added as a rule
		createVariable("f", false, false);

		// Both this and buildSetRule use $any from null_state. The two differ only in whether f is
		// wrapped in NegatedReference and in createCall's flag.
		FunctionCallRule call = dereferenceCall("$any");
		dereferencedRules.add(call);

		addTransition("null_state", "dereferenced", dereferencedRules);

	}

	private void buildSetRule() {
		List<TransitionMatcher> setRules = new ArrayList<TransitionMatcher>();
		FunctionCallRule call = setStateCall("$any");
		setRules.add(call);

		// Assigning null to f also leads to set.
		setRules.add(assignment(createVariable("f", false, false), new BoolPattern()));

		addTransition("null_state", "set", setRules);

	}

	/**
	 * Registers null_state to null_state: the equals, isnothing and isNullOrEmpty results go into
	 * b, and f's state is unchanged.
	 */
	private void buildNullStateRule() {
		List<TransitionMatcher> nullStateRules = new ArrayList<TransitionMatcher>();

		List<TransitionMatcher> equalsInfo = new LinkedList<TransitionMatcher>();
		List<TransitionMatcher> isNothingInfo = new LinkedList<TransitionMatcher>();
		List<TransitionMatcher> isNullOrEmptyInfo = new LinkedList<TransitionMatcher>();

		VariableRule v1 = createVariable("f", false, false);
		VariableRule v2 = createVariable("f", false, false);
		VariableRule v3 = createVariable("f", false, false);

		// isNothingInfo and isNullOrEmptyInfo each hold only f; equalsInfo holds f and then the
		// no-argument pattern.
		isNothingInfo.add(v1);
		isNullOrEmptyInfo.add(v2);
		equalsInfo.add(v3);
		equalsInfo.add(new BoolPattern());

		nullStateRules.add(buildCompositeCall("equals", equalsInfo));
		nullStateRules.add(buildCompositeCall("isnothing", isNothingInfo));
		nullStateRules.add(buildCompositeCall("isNullOrEmpty", isNullOrEmptyInfo));

		addTransition("null_state", "null_state", nullStateRules);

	}

	private void buildCheckedRule() {
		List<TransitionMatcher> checkedRules = new ArrayList<TransitionMatcher>();

		BoolPattern arg = new BoolPattern();

		// f compared with the no-argument pattern uses flag false.
		checkedRules.add(createComparison("f", arg, false));

		// b against false uses flag true and b against true uses flag false, the reverse of the
		// pairing in the resource rule sets' release lists.
		checkedRules.add(createComparison("b", new BoolPattern(false), true));

		checkedRules.add(createComparison("b", new BoolPattern(true), false));

		FunctionCallRule has_valueCall = setStateCall("$has_value");

		checkedRules.add(has_valueCall);

		addTransition("null_state", "checked", checkedRules);

	}

	private void buildEndOfScopeRule() {
		List<TransitionMatcher> endOfScopeRules = new ArrayList<TransitionMatcher>();

		endOfScopeRules.add(createEndOfScope("f"));

		addTransition("null_state", "end_of_scope", endOfScopeRules);

	}

	@Override
	public String getId() {
		// Returns a fixed identifier string for this rule set.
		return "17A0D7CD-D553-4F5E-9C0D-51B1CFECD486";
	}

}
