/*
 * Tracks an XML reader variable named reader. A $createNonValidating call with reader first moves
 * start to nonValidated. A $createValidating, $readSchema0 or $readSchema1 call with reader as its
 * only argument moves nonValidated to validated, through two transition lists with the same
 * endpoints. A $load or $read call on reader, or a return of reader, moves nonValidated to
 * no_validation, the state registered with the second flag set and no description key. Each list
 * is printed after it is registered.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class XmlReaderValidationRules extends RuleBuilderBase {

	@Override
	protected void addRules() {
		// reader is the name that every builder binds; doc is declared alongside it.
		final String[] rules = { "reader", "doc" };
		for (String rule : rules) {
			declareVariable(rule);
		}
	}

	@Override
	protected void addPostStages() {
		buildNonValidatedRule();
		buildValidatedRule();
		buildSchemaReadRule();
		buildNoValidationRule();
	}

	@Override
	protected void addInitStages() {
		addState("start", true, false);
		addState("nonValidated");
		addState("validated");
		addState("no_validation", false, true);
	}

	/**
	 * reader first, then an UnknownEndMarker, with createCall's flag true.
	 */
	public FunctionCallRule createNonValidatingCall(String name) {
		List<TransitionMatcher> unchecked = new LinkedList<TransitionMatcher>();
		VariableRule readerInPosition = createVariable("reader", false, false);
		unchecked.add(readerInPosition);

		unchecked.add(new UnknownEndMarker());
		FunctionCallRule uncurried = createCall(name, unchecked, true);
		return uncurried;
	}

	/**
	 * readerCall and readerReadCall build the same one-entry argument list and differ only in
	 * createCall's flag: false here, true in readerReadCall.
	 */
	public FunctionCallRule readerCall(String name) {
		List<TransitionMatcher> unchecked = new LinkedList<TransitionMatcher>();
		unchecked.add(createVariable("reader", false, false));
		FunctionCallRule uncurried = createCall(name, unchecked, false);
		return uncurried;
	}

	public FunctionCallRule readerReadCall(String name) {
		List<TransitionMatcher> unchecked = new LinkedList<TransitionMatcher>();
		unchecked.add(createVariable("reader", false, false));
		FunctionCallRule uncurried = createCall(name, unchecked, true);
		return uncurried;
	}

	private void buildNonValidatedRule() {
		List<TransitionMatcher> nonValidatedRules = new ArrayList<TransitionMatcher>();
		FunctionCallRule call = createNonValidatingCall("$createNonValidating");
		nonValidatedRules.add(call);

		addTransition("start", "nonValidated", nonValidatedRules);
		System.out.println(nonValidatedRules.toString());
	}

	private void buildValidatedRule() {
		List<TransitionMatcher> validatedRules = new ArrayList<TransitionMatcher>();
		FunctionCallRule validatingCall = readerCall("$createValidating");
		validatedRules.add(validatingCall);

		// This is the first of two lists registered from nonValidated to validated;
		// buildSchemaReadRule adds the second.
		addTransition("nonValidated", "validated", validatedRules);
		System.out.println(validatedRules.toString());
	}

	private void buildSchemaReadRule() {
		List<TransitionMatcher> readerSchemaRules = new ArrayList<TransitionMatcher>();
		FunctionCallRule readerSchemaCall1 = readerCall("$readSchema0");
		FunctionCallRule readerSchemaCall2 = readerCall("$readSchema1");
		readerSchemaRules.add(readerSchemaCall1);
		readerSchemaRules.add(readerSchemaCall2);

		// The two schema-reading names are accepted in addition to $createValidating.
		addTransition("nonValidated", "validated", readerSchemaRules);
		System.out.println(readerSchemaRules.toString());
	}

	private void buildNoValidationRule() {
		List<TransitionMatcher> noValidationRules = new ArrayList<TransitionMatcher>();
		FunctionCallRule load = readerCall("$load");
		// $read goes through readerReadCall and so carries flag true, while $load carries false.
		FunctionCallRule read = readerReadCall("$read");

		noValidationRules.add(load);
		noValidationRules.add(read);

		// Returning reader while it is nonValidated also leads to no_validation.
		noValidationRules.add(returnPattern("reader"));

		addTransition("nonValidated", "no_validation", noValidationRules);
		System.out.println(noValidationRules.toString());
	}

	@Override
	public String getId() {
		// Returns a fixed identifier string for this rule set.
		return "5A422C74-462D-4C21-8C9B-00E69FE767DB";
	}

}
