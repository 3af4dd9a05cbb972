/*
 * Wraps a rule element for a MethodReferenceLocator; the constructor only hands the element on to
 * CheckedRule.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Rule element SinkFunctionStructural, bound to a MethodReferenceLocator.
 */
public class MethodReferenceLocatorCheckedRule extends CheckedRule<MethodReferenceLocator> {
	public MethodReferenceLocatorCheckedRule(Element e) {
		super(e);
	}
}
