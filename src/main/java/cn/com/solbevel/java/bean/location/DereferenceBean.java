/*
 * A location reached through an expression. Its one field, base, can be any ExpressionBean, and
 * fastjson reads it through ExpressionBeanConvert instead of building a plain ExpressionBean.
 */
package cn.com.solbevel.java.bean.location;

import cn.com.solbevel.csharp.tree.ExpressionBeanConvert;
import cn.com.solbevel.java.bean.expression.ExpressionBean;

import com.alibaba.fastjson.annotation.JSONField;

public class DereferenceBean extends LocationBean {
	@JSONField(deserializeUsing=ExpressionBeanConvert.class)
	private ExpressionBean base;

	public ExpressionBean getBase() {
		return base;
	}

	public void setBase(ExpressionBean base) {
		this.base = base;
	}
}
