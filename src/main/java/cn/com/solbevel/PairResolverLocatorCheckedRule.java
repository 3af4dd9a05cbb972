/*
 * Binds a DOM rule element to the PairResolverLocator type through CheckedRule.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Rule element SinkStructural, bound to a PairResolverLocator.
 */
public class PairResolverLocatorCheckedRule extends CheckedRule<PairResolverLocator> {
	public PairResolverLocatorCheckedRule(Element e) {
		super(e);
	}
}
