/*
 * Tracks an XML settings variable named settings. $initSettings with settings as its only argument
 * moves start to initSettings. $setValidate with settings first and then an UnknownEndMarker moves
 * initSettings to validationSetState. From there, a two- or three-argument $create with settings
 * after a null pattern leads to createState. The same $create patterns reached directly from
 * initSettings lead instead to no_validation, the state with the second flag set, so whether
 * $setValidate came first decides which state a $create reaches.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class XmlSettingsValidationRules extends RuleBuilderBase {

	@Override
	protected void addRules() {
		final String[] rules = { "settings" };
		for (String rule : rules) {
			declareVariable(rule);
		}
	}

	@Override
	protected void addPostStages() {
		buildInitSettingsRule();
		buildValidationRule();
		buildCreateStateRule();
		buildNoValidationRule();
	}

	@Override
	protected void addInitStages() {
		addState("start", true, false);
		addState("initSettings", "xxe/newsettings");
		addState("validationSetState");
		addState("createState");
		addState("no_validation", false, true);
	}

	/**
	 * Exactly one argument entry, settings, with no UnknownEndMarker after it, and createCall's
	 * flag true.
	 */
	public FunctionCallRule initSettingsCall(String name) {
		List<TransitionMatcher> unchecked = new LinkedList<TransitionMatcher>();
		VariableRule rule = createVariable("settings", false, false);
		unchecked.add(rule);

		FunctionCallRule uncurried = createCall(name, unchecked, true);
		return uncurried;
	}

	/**
	 * settings first, then an UnknownEndMarker, with createCall's flag true.
	 */
	public FunctionCallRule validationSetCall(String name) {
		List<TransitionMatcher> unchecked = new LinkedList<TransitionMatcher>();
		unchecked.add(createVariable("settings", false, false));
		unchecked.add(new UnknownEndMarker());

		FunctionCallRule uncurried = createCall(name, unchecked, true);
		return uncurried;
	}

	/**
	 * Matches $create with a null first and settings second.
	 */
	public FunctionCallRule createStateSingleCall(String name) {
		List<TransitionMatcher> unchecked = new LinkedList<TransitionMatcher>();

		VariableRule settingsInPosition = createVariable("settings", false, false);
		BoolPattern nullArg = new BoolPattern();

		unchecked.add(nullArg);
		unchecked.add(settingsInPosition);

		// createCall's flag is false here and in createStateMultiCall, unlike the two settings
		// calls above.
		FunctionCallRule uncurried = createCall(name, unchecked, false);
		return uncurried;
	}

	/**
	 * Three-argument $create, with settings between two null arguments.
	 */
	public FunctionCallRule createStateMultiCall(String name) {
		List<TransitionMatcher> unchecked = new LinkedList<TransitionMatcher>();

		VariableRule settingsInPosition = createVariable("settings", false, false);
		BoolPattern nullArg = new BoolPattern();
		unchecked.add(nullArg);
		unchecked.add(settingsInPosition);
		// A second, separate no-argument BoolPattern fills the third position, giving the order
		// null, settings, null.
		unchecked.add(new BoolPattern());

		FunctionCallRule uncurried = createCall(name, unchecked, false);
		return uncurried;
	}

	private void buildInitSettingsRule() {
		List<TransitionMatcher> initRules = new ArrayList<TransitionMatcher>();

		FunctionCallRule initCall = initSettingsCall("$initSettings");

		initRules.add(initCall);

		addTransition("start", "initSettings", initRules);
		System.out.println(initRules.toString());

	}

	private void buildValidationRule() {
		List<TransitionMatcher> validationRules = new ArrayList<TransitionMatcher>();

		FunctionCallRule validationSetCall = validationSetCall("$setValidate");

		validationRules.add(validationSetCall);

		addTransition("initSettings", "validationSetState", validationRules);
		System.out.println(validationRules.toString());
	}

	private void buildCreateStateRule() {
		List<TransitionMatcher> createStateRules = new ArrayList<TransitionMatcher>();

		FunctionCallRule createSingleCall = createStateSingleCall("$create");
		// Both $create shapes share the name; their two-entry and three-entry argument lists tell
		// them apart.
		FunctionCallRule createCall = createStateMultiCall("$create");

		createStateRules.add(createSingleCall);
		createStateRules.add(createCall);

		addTransition("validationSetState", "createState", createStateRules);
		System.out.println(createStateRules.toString());
	}

	private void buildNoValidationRule() {
		List<TransitionMatcher> createStateRules = new ArrayList<TransitionMatcher>();

		// These patterns are built fresh rather than reused from buildCreateStateRule, so the two
		// transitions hold separate matcher objects.
		FunctionCallRule createSingleCall = createStateSingleCall("$create");
		FunctionCallRule createCall = createStateMultiCall("$create");

		createStateRules.add(createSingleCall);
		createStateRules.add(createCall);

		// Reaching $create without passing through validationSetState leads to no_validation.
		addTransition("initSettings", "no_validation", createStateRules);
		System.out.println(createStateRules.toString());
	}

	@Override
	public String getId() {
		// Returns a fixed identifier string for this rule set.
		return "65B38DE2-0621-42D9-9E5F-8C77574736D2";
	}

}
