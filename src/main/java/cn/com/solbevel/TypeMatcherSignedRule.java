/*
 * Wraps a DOM element as a signed rule bound to TypeMatcherBase and marked as Diff.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Rule element EntrypointStructural, bound to a TypeMatcherBase.
 */
public class TypeMatcherSignedRule extends SignedRule<TypeMatcherBase> implements Diff {
	public TypeMatcherSignedRule(Element e) {
		super(e);
	}
}
