/*
 * Logical negation of one operand condition, applied to both the boolean test and the MatchResult
 * evaluation. It shares the operand's key, and forwards label collection to it.
 */
package cn.com.solbevel;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.MatchResult;

//非
final class NotExpr<T> extends Condition<T>{
	
	private Condition<T> operand;
	
	public NotExpr(Condition<T> operand) {
		// Reuses the operand's tag set, so a negation has the same specificity as what it negates.
		super(operand.getKey());
		this.operand = operand;
	}
	
	@Override
	public boolean matches(T typeList) {
		return !this.operand.matches(typeList);
	}

	@Override
	public MatchResult evaluate(T typeList, T key) {
		// MatchResult.negate defines how each three-way result maps, instead of a plain boolean
		// flip.
		return this.operand.evaluate(typeList, key).negate();
	}

	@Override
	public void collectLabels(Collection<String> labels) {
		this.operand.collectLabels(labels);
	}

	@Override
	public String toString() {
		return (new StringBuilder()).append("!").append(this.operand.toString()).toString();
	}
	


	@Override
	public int compareWith(@NotNull final Condition<?> n) {
		if (this == n){
			return 0;
		}
		int resultCmpValue;
		if ((resultCmpValue = super.compareWith(n)) != 0){
			return resultCmpValue;
		}
		final NotExpr rhsCase = (NotExpr) n;
		// After class name and key tie, negations are ordered by comparing their operands.
		if ((resultCmpValue = CompareUtils.compare(this.operand, rhsCase.operand, 1)) != 0) {
			return resultCmpValue;
		}
		return 0;
	}

	public Condition<T> getOperand() {
		return operand;
	}

	public void setOperand(Condition<T> operand) {
		this.operand = operand;
	}
}
