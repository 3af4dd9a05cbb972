/*
 * Binds a DOM rule element to the OperationRule type and marks it as a Diff.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Rule element SourceFunctionStructural, bound to a OperationRule.
 */
public class OperationSignedRule extends SignedRule<OperationRule> implements Diff {
	public OperationSignedRule(Element e) {
		super(e);
	}
}
