/*
 * Base for rule-file rules that may carry a Signs element. The constructor reads the Plus and
 * Minus tag sets once, or uses TagSet.EMPTY for both. applyTo later edits a caller's tag set with
 * them, and the implementation object is attached afterwards through setValue.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * A rule read from a rule file and bound by id to an implementation of CodedRuleRegistry (see
 * RuleLoader.resolveRules). Its optional Signs child gives the tags it adds (Plus) and removes
 * (Minus); without Signs it is unsigned and both sets are empty.
 */
public abstract class SignedRule<T extends CodedRuleBase> extends AbstractRule {
	private final boolean signed;
	private final TagSet positive;
	private final TagSet negative;
	/**
	 * Null until setValue attaches the implementation.
	 */
	private T value;

	protected SignedRule(Element e) {
		super(e);
		Element signs = XmlUtils.getChild(e, XmlTagNames.signsTag);
		signed = signs != null;
		if (signed) {
			// The rule id is passed along with the Signs element; first becomes the positive set
			// and second the negative set.
			NullSafePair<TagSet> pair = TagSet.fromXml(signs, getId());
			positive = pair.first;
			negative = pair.second;
		} else {
			positive = TagSet.EMPTY;
			negative = TagSet.EMPTY;
		}
	}

	public boolean isSigned() {
		return signed;
	}

	public TagSet getPositive() {
		return positive;
	}

	public TagSet getNegative() {
		return negative;
	}

	/**
	 * Same order as SignedSet: a tag in both sets ends up present.
	 */
	public void applyTo(TagSet targetSet) {
		// Swapping these two lines would leave a tag that is in both sets absent.
		targetSet.removeAll(negative);
		targetSet.addAll(positive);
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
