/*
 * A return statement whose value expression, expr, is read by fastjson through
 * ExpressionBeanConvert. ThrowStmtBean reuses this field by extending this class.
 */
package cn.com.solbevel.java.bean.statement;

import cn.com.solbevel.csharp.tree.ExpressionBeanConvert;
import cn.com.solbevel.java.bean.expression.ExpressionBean;

import com.alibaba.fastjson.annotation.JSONField;

public class ReturnStmtBean extends StatementBean {
	@JSONField(deserializeUsing=ExpressionBeanConvert.class)
	private ExpressionBean expr;

	public ExpressionBean getExpr() {
		return expr;
	}

	public void setExpr(ExpressionBean expr) {
		this.expr = expr;
	}
}
