/*
 * Evaluates two conditions as a logical OR, both as a boolean test on one value and as a
 * MatchResult over a pair of values.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.MatchResult;

final class OrExpr<T> extends BinaryCondition<T>{

	public OrExpr(Condition<T> left, Condition<T> right) {
		super(left, right);
	}

	@Override
	public boolean matches(T value) {
		return this.getLeft().matches(value) || this.getRight().matches(value);
	}

	@Override
	public MatchResult evaluate(T t1, T t2) {
		MatchResult result = this.getLeft().evaluate(t1, t2);
		// A left MATCH is returned without evaluating the right; any other result is combined with
		// the right side through MatchResult.or.
		return  (result == MatchResult.MATCH) ? result :  result.or(this.getRight().evaluate(t1, t2));
	}

	@Override
	public String toString() {
		return (new StringBuilder()).append("(").append(this.getLeft().toString()).append(" || ").append(this.getRight().toString()).append(")").toString();
	}

}
