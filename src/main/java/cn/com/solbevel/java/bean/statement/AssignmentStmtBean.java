/*
 * An assignment statement. Both sides are ExpressionBean fields read through
 * ExpressionBeanConvert, so the left side is typed as any expression rather than as a
 * LocationBean.
 */
package cn.com.solbevel.java.bean.statement;

import cn.com.solbevel.csharp.tree.ExpressionBeanConvert;
import cn.com.solbevel.java.bean.expression.ExpressionBean;

import com.alibaba.fastjson.annotation.JSONField;

public class AssignmentStmtBean extends StatementBean {
	@JSONField(deserializeUsing=ExpressionBeanConvert.class)
	private ExpressionBean lhs;
	@JSONField(deserializeUsing=ExpressionBeanConvert.class)
	private ExpressionBean rhs;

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
