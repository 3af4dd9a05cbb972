package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Rule element CleanseFunctionStructural, bound to a PairRule2.
 */
public class Pair2SignedRule extends SignedRule<PairRule2> {
	public Pair2SignedRule(Element e) {
		super(e);
	}
}
