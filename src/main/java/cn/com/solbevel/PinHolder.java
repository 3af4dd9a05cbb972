/*
 * Exposes a rule's input and output pins and its added and removed tag sets.
 */
package cn.com.solbevel;

public interface PinHolder extends ContextAware {

	Argument getInPin();

	Argument getOutPin();

	TagSet getPositive();

	TagSet getNegative();

}
