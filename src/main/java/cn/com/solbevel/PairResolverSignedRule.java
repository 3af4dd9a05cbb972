/*
 * Binds a DOM rule element to the PairResolverBase type.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Rule element CleanseStructural, bound to a PairResolverBase.
 */
public class PairResolverSignedRule extends SignedRule<PairResolverBase> {
	public PairResolverSignedRule(Element e) {
		super(e);
	}
}
