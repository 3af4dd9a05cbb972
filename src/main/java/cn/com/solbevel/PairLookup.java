/*
 * Finds the condition pair registered under an id.
 */
package cn.com.solbevel;

public interface PairLookup {
	
	public abstract ConditionPair lookup(String id);
}
