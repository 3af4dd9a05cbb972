/*
 * An operator expression node; fastjson reads both operand fields through ExpressionBeanConvert.
 */
package cn.com.solbevel.java.bean.expression;

import cn.com.solbevel.csharp.tree.ExpressionBeanConvert;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An operator (ordinal of Operator) on lhs, and on rhs too unless it is unary.
 */
public class OpExpBean extends ExpressionBean {
	/**
	 * This is a primitive int, so JSON without this key leaves it 0, which as an ordinal names the
	 * first constant of Operator.
	 */
	private int operatorIndex;
	@JSONField(deserializeUsing=ExpressionBeanConvert.class)
	private ExpressionBean lhs;
	/**
	 * This stays null when the JSON carries no rhs.
	 */
	@JSONField(deserializeUsing=ExpressionBeanConvert.class)
	private ExpressionBean rhs;

	public int getOperatorIndex() {
		return operatorIndex;
	}

	public void setOperatorIndex(int operatorIndex) {
		this.operatorIndex = operatorIndex;
	}

	public ExpressionBean getLhs() {
		return lhs;
	}

	public void setLhs(ExpressionBean lhs) {
		this.lhs = lhs;
	}

	public ExpressionBean getRhs() {
		return rhs;
	}

	public void setRhs(ExpressionBean rhs) {
		this.rhs = rhs;
	}
}
