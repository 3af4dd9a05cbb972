/*
 * Binds a signed rule built from an XML DOM element to the CleanseFunctionPairRule type, with all
 * work done by SignedRule.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Rule element CleanseFunctionStructural, bound to a CleanseFunctionPairRule.
 */
public class CleanseFunctionPairSignedRule extends SignedRule<CleanseFunctionPairRule> {
	public CleanseFunctionPairSignedRule(Element e) {
		super(e);
	}
}
