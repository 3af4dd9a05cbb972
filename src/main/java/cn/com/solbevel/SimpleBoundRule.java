/*
 * Call rule built from a rule element through the CallModeRule constructor; it exposes its
 * RuleBase through getValue.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Rule element LambdaCallStructural: a call rule (optional Mode) that holds a RuleBase matcher,
 * which LambdaCallRule runs over each function.
 */
public class SimpleBoundRule extends CallModeRule {
	private RuleBase value;

	public SimpleBoundRule(Element e) {
		super(e);
	}

	public RuleBase getValue() {
		return value;
	}
}
