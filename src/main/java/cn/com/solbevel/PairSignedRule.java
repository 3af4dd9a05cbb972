/*
 * Wraps a rule XML element as a signed rule bound to PairRule that is also a Diff.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Rule element SourceStructural, bound to a PairRule.
 */
public class PairSignedRule extends SignedRule<PairRule> implements Diff {
	public PairSignedRule(Element e) {
		super(e);
	}
}
