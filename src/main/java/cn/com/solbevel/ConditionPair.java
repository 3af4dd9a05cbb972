/*
 * Immutable pairing of a context filter with an extra check, with value equality and a hash built
 * from both parts.
 */
package cn.com.solbevel;

import java.io.Serializable;

import cn.com.solbevel.util.CompareUtils;

public class ConditionPair implements Serializable {
	
	private ContextFilter processor;
	private Check check;
	
	public ConditionPair(ContextFilter processor, Check check) {
		this.processor = processor;
		this.check = check;
	}

	public ContextFilter getProcessor() {
		return processor;
	}

	public Check getCheck() {
		return check;
	}
	
	@Override
	public boolean equals(Object rhs) {
		// The type test comes first, so null or foreign objects return false before the identity
		// shortcut.
		if(!(rhs instanceof ConditionPair)) {
			return false;
		}
		if(rhs == this) {
			return true;
		}
		ConditionPair crhs = (ConditionPair)rhs;
		if(CompareUtils.equal(this.processor, crhs.processor)&&CompareUtils.equal(this.check,crhs.check)) {
			return true;
		}else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, keeping the two methods consistent.
		return (new HashBuilder(17,37)).append(this.processor).append(this.check).getHash();
	}

}
