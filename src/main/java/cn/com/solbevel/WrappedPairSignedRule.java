/*
 * Adds nothing of its own: the DOM element goes unchanged to SignedRule's constructor.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Rule element TransferStructural, bound to a WrappedPairRule.
 */
public class WrappedPairSignedRule extends SignedRule<WrappedPairRule> {
	public WrappedPairSignedRule(Element e) {
		super(e);
	}
}
