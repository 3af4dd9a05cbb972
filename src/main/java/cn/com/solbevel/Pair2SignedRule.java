package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Rule element CleanseFunctionStructural, bound to a CleanseFunctionPairRule.
 */
public class Pair2SignedRule extends SignedRule<CleanseFunctionPairRule> {
	public Pair2SignedRule(Element e) {
		super(e);
	}
}
