/*
 * Maps method filters to fragment rules. fromConfig returns the shared default table when the
 * language config is enabled, and otherwise an empty one whose findRule always returns null.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class FragmentRuleTable {
	public static FragmentRuleTable fromConfig(Language2 config) {
		if (config.isEnabled()) {
			return DEFAULT_RULES;
		} else {
			return EMPTY;
		}
	}

	private FragmentRuleTable() {

	}

	/**
	 * Rules are tried in insertion order and the first matching filter wins; a call whose function
	 * does not resolve gets null.
	 */
	FragmentRule findRule(FunctionCall call) {
		FunctionDescriptor method = call.resolveFunction();
		if (method == null) {
			return null;
		}
		for (var rule : rules) {
			if (rule.getLeft().matches(method)) {
				return rule.getRight();
			}
		}
		return null;
	}

	private void addRule(ContextFilter key, FragmentRule value) {
		rules.add(Pair.of(key, value));
	}

	/**
	 * Lets rule operands be written inline as varargs arrays.
	 */
	@SafeVarargs
	private static <T> T[] arrayOf(T... rules) {
		return rules;
	}

	private static FragmentRuleTable buildDefaultRules() {
		FragmentRuleTable ret = new FragmentRuleTable();

		// toString and String.valueOf pass the receiver or first argument straight through to the
		// return value.
		ret.addRule(new MethodFilter("java.lang", "Object", "toString", true, true, true),
				new FragmentRule(new ReceiverRef(ReceiverKind.THIS, ElementPath.EMPTY),
						new ReceiverRef(ReceiverKind.RETURN, ElementPath.EMPTY)));
		ret.addRule(new MethodFilter("java.lang", "String", "valueOf", true, true, true),
				new FragmentRule(new ReceiverRef(ReceiverKind.ofIndex(0), ElementPath.EMPTY),
						new ReceiverRef(ReceiverKind.RETURN, ElementPath.EMPTY)));

		for (String name : new String[] { "StringBuffer", "StringBuilder" }) {
			MethodFilter constructor;
			FragmentRule rule;
			// The no-argument constructor has no inputs, so the new builder gets a result with no
			// parts, which cartesianProduct turns into COMPLETE_EMPTY.
			rule = new FragmentRule(new ReceiverRef[0],
					arrayOf(new ReceiverRef(ReceiverKind.THIS, ElementPath.EMPTY)));
			constructor = new MethodFilter("java.lang", name, name, false, true, false);
			constructor.setParamPatterns(new TypeDescriptor[0], false);
			ret.addRule(constructor, rule);

			// The String and CharSequence constructors share this rule, copying the first
			// argument's fragments into the builder.
			rule = new FragmentRule(new ReceiverRef(ReceiverKind.ofIndex(0), ElementPath.EMPTY),
					new ReceiverRef(ReceiverKind.THIS, ElementPath.EMPTY));
			constructor = new MethodFilter("java.lang", name, name, false, true, false);
			constructor.setParamPatterns(new TypeDescriptor[] { DecoratedTypeFactory.create("java.lang.String") }, false);
			ret.addRule(constructor, rule);
			constructor = new MethodFilter("java.lang", name, name, false, true, false);
			constructor.setParamPatterns(new TypeDescriptor[] { DecoratedTypeFactory.create("java.lang.CharSequence") },
					false);
			ret.addRule(constructor, rule);

			// append writes the joined builder and argument fragments to both the builder and the
			// return value, so chains like new StringBuilder("a").append(x).append(y) keep the
			// running text.
			ret.addRule(new MethodFilter("java.lang", name, "append", false, true, false),
					new FragmentRule(
							arrayOf(new ReceiverRef(ReceiverKind.THIS, ElementPath.EMPTY),
									new ReceiverRef(ReceiverKind.ofIndex(0), ElementPath.EMPTY)),
							arrayOf(new ReceiverRef(ReceiverKind.THIS, ElementPath.EMPTY),
									new ReceiverRef(ReceiverKind.RETURN, ElementPath.EMPTY))));
		}
		return ret;
	}

	private final static FragmentRuleTable DEFAULT_RULES = buildDefaultRules();
	private final static FragmentRuleTable EMPTY = new FragmentRuleTable();
	private final List<Pair<ContextFilter, FragmentRule>> rules = new ArrayList<>();
}
