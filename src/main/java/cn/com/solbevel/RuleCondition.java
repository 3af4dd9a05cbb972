package cn.com.solbevel;

import java.io.Serializable;

/**
 * Conditions are Comparable, so implementations must define an ordering among themselves.
 */
public interface RuleCondition extends Serializable, Comparable<RuleCondition> {
	public boolean matches(FunctionDescriptor method);
}
