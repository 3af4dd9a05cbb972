/*
 * Builds the rule from its DOM element through SignedRule's constructor and adds no behavior of
 * its own.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Rule element WriteStructural, bound to a MethodReferenceFinder.
 */
public class MethodReferenceFinderSignedRule extends SignedRule<MethodReferenceFinder> implements Diff {
	public MethodReferenceFinderSignedRule(Element e) {
		super(e);
	}
}
