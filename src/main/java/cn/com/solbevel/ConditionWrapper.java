/*
 * Wraps a non-null condition and exposes simple queries on it: whether it is a constant and what
 * that constant is, a one-value test, and a two-value compatibility check. Ordering delegates to
 * the condition's compareWith, while equals and hashCode throw as they do on Condition.
 */
package cn.com.solbevel;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.MatchResult;

public class ConditionWrapper<T> implements Serializable, Comparable{
	
	private Condition<T> condition;
	
	public ConditionWrapper(Condition<T> condition) {
		// Rejects null here so the other methods can call the condition without null checks.
		if(condition == null) {
			throw new NullPointerException();
		}
		this.condition = condition;
	}
	
	public boolean isConstant() {
		return condition instanceof ConstantExpr;
	}

	//不满足isconstant是会报错
	public boolean getConstantValue() {
		// Throws ClassCastException unless isConstant is true, so callers must check that first.
		return ((ConstantExpr)condition).getValue();
	}
	
	public boolean test(T key) {
		return condition.matches(key);
	}
	
	/**
	 * Any result other than NO_MATCH counts as compatible.
	 */
	public boolean isCompatible(T t1, T t2) {
		// For example, a result of MATCH counts as compatible, and only NO_MATCH makes this false.
		return !condition.evaluate(t1, t2).equals(MatchResult.NO_MATCH);
	}
	
	@Override
	public String toString() {
		return condition.toString();
	}
	
	@Override
	public boolean equals(Object other) {
		// Unsupported like Condition.equals, so wrappers cannot be used as hash keys; order them
		// through compareTo.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int hashCode() {
		throw new UnsupportedOperationException();
	}
	
	public int compareConditions(@NotNull ConditionWrapper<?> other) {
		if(this == other) {
			return 0;
		}
		// Ordering is decided entirely by the wrapped conditions.
		return this.condition.compareWith(other.condition);
	}

	@Override
	public int compareTo(Object rhs) {
		return this.compareConditions((ConditionWrapper)rhs);
	}

}
