/*
 * A branch statement made of a predicate read through ExpressionBeanConvert, two BlockBean bodies
 * and an isNative flag.
 */
package cn.com.solbevel.java.bean.statement;

import cn.com.solbevel.csharp.tree.ExpressionBeanConvert;
import cn.com.solbevel.java.bean.expression.ExpressionBean;

import com.alibaba.fastjson.annotation.JSONField;

public class IfElseBean extends StatementBean {
	@JSONField(deserializeUsing=ExpressionBeanConvert.class)
	private ExpressionBean predicate;
	private BlockBean ifBody;
	/**
	 * This is null when fastjson finds no elseBody key in the JSON.
	 */
	private BlockBean elseBody;
	/**
	 * This is a primitive, so it is false unless the JSON sets it; it is read and written through
	 * isNative() and setNative().
	 */
	private boolean isNative;

	public ExpressionBean getPredicate() {
		return predicate;
	}

	public void setPredicate(ExpressionBean predicate) {
		this.predicate = predicate;
	}

	public BlockBean getIfBody() {
		return ifBody;
	}

	public void setIfBody(BlockBean ifBody) {
		this.ifBody = ifBody;
	}

	public BlockBean getElseBody() {
		return elseBody;
	}

	public void setElseBody(BlockBean elseBody) {
		this.elseBody = elseBody;
	}

	public boolean isNative() {
		return isNative;
	}

	public void setNative(boolean isNative) {
		this.isNative = isNative;
	}
}
