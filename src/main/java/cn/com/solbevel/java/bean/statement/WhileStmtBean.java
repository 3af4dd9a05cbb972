/*
 * A loop statement made of a predicate read through ExpressionBeanConvert and one BlockBean body,
 * with labels inherited from StatementBean.
 */
package cn.com.solbevel.java.bean.statement;

import cn.com.solbevel.csharp.tree.ExpressionBeanConvert;
import cn.com.solbevel.java.bean.expression.ExpressionBean;

import com.alibaba.fastjson.annotation.JSONField;

public class WhileStmtBean extends StatementBean {
	@JSONField(deserializeUsing=ExpressionBeanConvert.class)
	private ExpressionBean predicate;
	/**
	 * fastjson maps this field with its default handling, unlike the predicate.
	 */
	private BlockBean body;

	public ExpressionBean getPredicate() {
		return predicate;
	}

	public void setPredicate(ExpressionBean predicate) {
		this.predicate = predicate;
	}

	public BlockBean getBody() {
		return body;
	}

	public void setBody(BlockBean body) {
		this.body = body;
	}
}
