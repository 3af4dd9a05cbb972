/*
 * A field declaration: a variable declaration plus an optional constant value.
 */
package cn.com.solbevel.java.bean.decl;

import cn.com.solbevel.csharp.tree.LiteralExpBeanConvert;
import cn.com.solbevel.java.bean.literal.LiteralExpBean;

import com.alibaba.fastjson.annotation.JSONField;

public class FieldDeclBean extends VarDeclBean {
	/**
	 * Decoded by LiteralExpBeanConvert; null until set.
	 */
	@JSONField(deserializeUsing=LiteralExpBeanConvert.class)
	private LiteralExpBean constantValue;

	public LiteralExpBean getConstantValue() {
		return constantValue;
	}

	public void setConstantValue(LiteralExpBean constantValue) {
		this.constantValue = constantValue;
	}
}
