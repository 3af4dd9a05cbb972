/*
 * Builds a state machine over a tracked value p and a result b. Assigning p from $get, $get1,
 * $get2, $get3 or $readLine moves start to allocated. From allocated there are three ways out: the
 * end of p's scope or a comparison of p leads to checked, an isNullOrEmpty call on p stored into b
 * leads to null_check, and a call taking p first or a dereference of p leads to used. From
 * null_check, comparing b leads to checked, and the same call or dereference leads to used. Each
 * transition list is printed to standard output after it is registered.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AllocationNullCheckRules extends RuleBuilderBase {

	@Override
	protected void addRules() {
		// p is the tracked value and b receives the isNullOrEmpty result. Every createVariable and
		// createComparison below uses these names, so a rename here must be made in all of them.
		final String[] rules = { "p", "b" };
		for (final String rule : rules) {
			declareVariable(rule);
		}
	}

	@Override
	protected void addPostStages() {
		// The six builders each register one transition list, in this order. allocated gets
		// outgoing lists from three different builders: to checked, to null_check and to used.
		buildGetterChecks();
		buildAllocationChecks();
		buildNullCheckedLists();
		buildNullEqualityChecks();
		buildNullUseChecks();
		buildAllocatedUseChecks();

	}

	@Override
	protected void addInitStages() {
		// start is registered with the flags true, false, and used with false, true plus a
		// description key. The state strings here must match the names that the builders pass to
		// addTransition.
		addState("start", true, false);
		addState(allocatedState, "nullreturn/mayReturnNull");
		addState(checkedState);
		addState(nullCheckState);
		addState("used", false, true, "nullreturn/used");
	}

	/**
	 * Builds a call pattern for name whose arguments are p followed by an UnknownEndMarker, with
	 * createCall's flag set to true. buildNullUseChecks and buildAllocatedUseChecks both call it
	 * with $any.
	 */
	public FunctionCallRule mayReturnNullCall(String name) {
		List<TransitionMatcher> args = new LinkedList<TransitionMatcher>();
		args.add(createVariable("p", false, false));
		args.add(new UnknownEndMarker());
		FunctionCallRule ret = createCall(name, args, true);
		return ret;
	}

	/**
	 * The argument list holds only an UnknownEndMarker, so no argument position binds p, and
	 * createCall's flag is false. p is bound instead by the assignment that buildGetterChecks
	 * wraps around this call.
	 */
	public FunctionCallRule nonNullReturnCall(String name) {
		List<TransitionMatcher> args = new LinkedList<TransitionMatcher>();
		args.add(new UnknownEndMarker());
		FunctionCallRule ret = createCall(name, args, false);
		return ret;
	}

	private void buildGetterChecks() {
		List<TransitionMatcher> getterRules = new ArrayList<TransitionMatcher>();

		// Five separate p variables are made, one for each assignment, so no VariableRule object
		// is shared between the getter patterns.
		VariableRule v1 = createVariable("p", false, false);
		VariableRule v2 = createVariable("p", false, false);
		VariableRule v3 = createVariable("p", false, false);
		VariableRule v4 = createVariable("p", false, false);
		VariableRule v5 = createVariable("p", false, false);

		FunctionCallRule call1 = nonNullReturnCall("$get");
		AssignmentPattern gc1 = assignment(v1, call1);
		getterRules.add(gc1);

		FunctionCallRule call2 = nonNullReturnCall("$get1");
		AssignmentPattern gc2 = assignment(v2, call2);
		getterRules.add(gc2);

		FunctionCallRule call3 = nonNullReturnCall("$get2");
		AssignmentPattern gc3 = assignment(v3, call3);
		getterRules.add(gc3);

		FunctionCallRule call4 = nonNullReturnCall("$get3");
		AssignmentPattern gc4 = assignment(v4, call4);
		getterRules.add(gc4);

		FunctionCallRule call5 = nonNullReturnCall("$readLine");
		AssignmentPattern gc5 = assignment(v5, call5);
		getterRules.add(gc5);

		// Any one of the five assignments moves p from start to allocated.
		addTransition("start", allocatedState, getterRules);

		System.out.println(getterRules.toString());
	}

	private void buildAllocationChecks() {
		List<TransitionMatcher> allocationChecks = new ArrayList<TransitionMatcher>();

		// Reaching the end of p's scope while allocated leads to checked, the same target as the
		// two comparisons below.
		allocationChecks.add(createEndOfScope("p"));

		BoolPattern arg = new BoolPattern();
		BoolPattern zerosizeArg = new BoolPattern((long) 0);

		// Both p comparisons pass false as their last flag, whereas the b comparisons in
		// buildNullEqualityChecks pass true.
		allocationChecks.add(createComparison("p", arg, false));
		allocationChecks.add(createComparison("p", zerosizeArg, false));

		addTransition(allocatedState, checkedState, allocationChecks);

		System.out.println(allocationChecks.toString());
	}

	private void buildNullCheckedLists() {
		List<TransitionMatcher> nullCheck = new ArrayList<TransitionMatcher>();

		List<TransitionMatcher> variableWithOp = new LinkedList<TransitionMatcher>();

		VariableRule var = createVariable("p", false, false);
		// b is created with its first flag true; every p variable in this class uses false, false.
		VariableRule anyVar = createVariable("b", true, false);

		// The isNullOrEmpty argument list has exactly one entry, p, with no UnknownEndMarker after
		// it.
		variableWithOp.add(var);

		nullCheck.add(assignment(anyVar, createCall("isNullOrEmpty", variableWithOp, false)));

		addTransition(allocatedState, nullCheckState, nullCheck);

		System.out.println(nullCheck.toString());
	}

	private void buildNullEqualityChecks() {
		List<TransitionMatcher> nullCheckRules = new ArrayList<TransitionMatcher>();
		// Only b is compared here. The only other transition out of null_check goes to used.
		nullCheckRules.add(createComparison("b", new BoolPattern(), true));
		nullCheckRules.add(createComparison("b", new BoolPattern((long) 0), true));
		addTransition(nullCheckState, checkedState, nullCheckRules);
		System.out.println(nullCheckRules.toString());
	}

	private void buildNullUseChecks() {
		List<TransitionMatcher> nullUseRules = new ArrayList<TransitionMatcher>();
		// This is the same call-or-dereference pair as in buildAllocatedUseChecks, built afresh so
		// that the two transitions hold separate matcher objects.
		FunctionCallRule call = mayReturnNullCall("$any");
		nullUseRules.add(call);
		VariableRule deferenceVar = createVariable("p", false, false);
		nullUseRules.add(new DereferencePattern(deferenceVar));

		addTransition(nullCheckState, "used", nullUseRules);

		System.out.println(nullUseRules.toString());
	}

	private void buildAllocatedUseChecks() {
		List<TransitionMatcher> allocatedUseRules = new ArrayList<TransitionMatcher>();
		FunctionCallRule call = mayReturnNullCall("$any");
		allocatedUseRules.add(call);
		VariableRule deferenceVar = createVariable("p", false, false);
		allocatedUseRules.add(new DereferencePattern(deferenceVar));

		addTransition(allocatedState, "used", allocatedUseRules);

		System.out.println(allocatedUseRules.toString());
	}

	@Override
	public String getId() {
		// Returns a fixed identifier string for this rule set.
		return "1F47C396-79D1-4577-B17B-2DC0D4DDF434";
	}

	/**
	 * These state names are shared by addInitStages and the transition builders; start and used
	 * are written inline instead.
	 */
	private static final String allocatedState = "allocated";
	private static final String checkedState = "checked";
	private static final String nullCheckState = "null_check";
}
