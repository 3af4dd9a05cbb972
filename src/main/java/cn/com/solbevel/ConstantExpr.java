/*
 * A condition with a fixed boolean value that ignores its inputs. and, or and not are folded
 * directly when both sides are constants, and always return the shared ALWAYS or NEVER instances.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.MatchResult;

final class ConstantExpr<T> extends Condition<T>{
	
	/**
	 * The fixed answer returned by matches, evaluate and getValue.
	 */
	private boolean value;
	
	public ConstantExpr(boolean value) {
		// Constants carry no tags, so isSpecific is always false for them.
		super(TagSet.EMPTY);
		this.value = value;
	}
	
	@Override
	public boolean matches(T typeList) {
		return value;
	}

	@Override
	public MatchResult evaluate(T typeList, T key) {
		return value ? MatchResult.MATCH : MatchResult.NO_MATCH;
	}

	@Override
	public String toString() {
		return Boolean.toString(value);
	}
	
	@Override
	public Condition<T> and(Condition<T> n){
		if(n instanceof ConstantExpr) {
			ConstantExpr rhsCase = (ConstantExpr)CompareUtils.cast(n);
			// Both constants are folded: for example, true and false gives NEVER, and only true
			// and true gives ALWAYS.
			return (this.value&&rhsCase.value)? ConstantNodes.ALWAYS : ConstantNodes.NEVER;
		}else {
			return super.and(n);
		}
	}

	@Override
	public Condition<T> or(Condition<T> n){
		if(n instanceof ConstantExpr) {
			ConstantExpr rhsCase = (ConstantExpr)CompareUtils.cast(n);
			// The result is NEVER only when both sides are false; for example, false or true gives
			// ALWAYS.
			return (!this.value&&!rhsCase.value)? ConstantNodes.NEVER: ConstantNodes.ALWAYS;
		}else {
			return super.or(n);
		}
	}

	@Override
	public Condition<T> not(){
		// Always returns a shared constant, never a NotExpr.
		return this.value?ConstantNodes.NEVER:ConstantNodes.ALWAYS;
	}
	

	@Override
	public int compareWith(@NotNull final Condition<?> n) {
		if (this == n){
			return 0;
		}
		int resultCmpValue;
		// A zero from super means the class names and keys matched, which makes the cast below a
		// cast to ConstantExpr.
		if ((resultCmpValue = super.compareWith(n)) != 0){
			return resultCmpValue;
		}
		final ConstantExpr rhsCase = (ConstantExpr) n;
		if ((resultCmpValue = CompareUtils.compare(Boolean.valueOf(this.value), Boolean.valueOf(rhsCase.value), 1)) != 0) {
			return resultCmpValue;
		}
		return 0;
	}

	public boolean getValue() {
		return value;
	}

	/**
	 * Changing the value of the shared ALWAYS or NEVER instance would change every condition that
	 * refers to it.
	 */
	public void setValue(boolean value) {
		this.value = value;
	}

}
