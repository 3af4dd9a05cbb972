/*
 * Evaluates two conditions as a logical AND, both as a boolean test on one value and as a
 * MatchResult over a pair of values.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.MatchResult;

final class AndExpr<T> extends BinaryCondition<T>{

	public AndExpr(Condition<T> left, Condition<T> right) {
		super(left, right);
	}

	@Override
	public MatchResult evaluate(T typeList, T key) {
		MatchResult leftResult = this.getLeft().evaluate(typeList, key);
		// A left NO_MATCH is returned at once and the right side is never evaluated; any other
		// left result is joined with the right one through MatchResult.and.
		return (leftResult == MatchResult.NO_MATCH) ? leftResult :  leftResult.and(this.getRight().evaluate(typeList, key));
	}
	
	@Override
	public boolean matches(T value) {
		return this.getLeft().matches(value) && this.getRight().matches(value);
	}

	@Override
	public String toString() {
		return (new StringBuilder()).append("(").append(this.getLeft().toString()).append(" && ").append(this.getRight().toString()).append(")").toString();
	}
}
