/*
 * Builds a SignedRule typed to WrappedRule directly from its rule element.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Rule element TransferFunctionStructural, bound to a WrappedRule.
 */
public class WrappedSignedRule extends SignedRule<WrappedRule> {
	public WrappedSignedRule(Element e) {
		super(e);
	}
}
