package cn.com.solbevel;

/**
 * Names of the flags a MethodSetRule answers through isFlagSet.
 */
public interface RuleFlag {

	/** A transition from a state to itself is recorded; off unless a rule sets it. */
	String SELF_LOOP = "selfLoop";

}
