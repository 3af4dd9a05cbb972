/*
 * A rule definition that pairs a parsed check condition with a value of a CodedRuleBase type.
 * Check.parse builds the condition once, from the XML element, during construction. The value
 * starts out null and is set later through setValue.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * A sink rule read from a rule file and bound by id to an implementation of CodedRuleRegistry (see
 * RuleLoader.resolveRules). Its optional Check child is the condition on the call.
 */
public abstract class CheckedRule<T extends CodedRuleBase> extends RuleDefinition {
	private final Check check;
	private T value;

	protected CheckedRule(Element e) {
		super(e);
		// getChild may give null when there is no Check child; the condition is whatever
		// Check.parse builds from that, with true as its second argument.
		check = Check.parse(XmlUtils.getChild(e, XmlTagNames.checkTag), true);
	}

	@Override
	public Check getExtra() {
		return check;
	}

	/**
	 * Null until setValue has been called.
	 */
	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
