/*
 * Base of conditions that join two sub-conditions, giving them two operand slots, label gathering
 * from both sides, and a total order that checks the parent's order before comparing the operands
 * recursively.
 */
package cn.com.solbevel;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

abstract class BinaryCondition<T> extends Condition<T> {

	private Condition<T> left;
	private Condition<T> right;
	
	/**
	 * The key combines both operands' keys as read at construction; setLeft and setRight do not
	 * update it.
	 */
	public BinaryCondition(Condition<T> left, Condition<T> right) {
		super(new TagSet(left.getKey(),right.getKey()));
		this.left = left;
		this.right = right;
	}
		
	@Override
	public void collectLabels(Collection<String> labels) {
		// Left labels are added before right ones, which matters when labels is a list.
		this.left.collectLabels(labels);
		this.right.collectLabels(labels);
	}
	
	/**
	 * Ordered by class name and key, then left, then right. The cast is reached only when the
	 * class names match.
	 */
	@Override
	public final int compareWith(@NotNull final Condition<?> n) {
		// Identity short-cut: the same object gives 0 without walking the operands.
		if (this == n){
			return 0;
		}
		int resultCmpValue;
		if ((resultCmpValue = super.compareWith(n)) != 0){
			return resultCmpValue;
		}
		final BinaryCondition rhsCase = (BinaryCondition) n;
		if ((resultCmpValue = CompareUtils.compare(this.left, rhsCase.left, 1)) != 0) {
			return resultCmpValue;
		}
		if ((resultCmpValue = CompareUtils.compare(this.right, rhsCase.right, 1)) != 0) {
			return resultCmpValue;
		}
		return 0;
	}

	public Condition<T> getLeft() {
		return left;
	}

	public void setLeft(Condition<T> left) {
		this.left = left;
	}

	public Condition<T> getRight() {
		return right;
	}

	public void setRight(Condition<T> right) {
		this.right = right;
	}

}
