/*
 * A field access treated as a location. It holds the field's name, a TypeBean, and an instance
 * expression that fastjson reads through ExpressionBeanConvert; type and name use default mapping.
 */
package cn.com.solbevel.java.bean.location;

import cn.com.solbevel.csharp.tree.ExpressionBeanConvert;
import cn.com.solbevel.java.bean.TypeBean;
import cn.com.solbevel.java.bean.expression.ExpressionBean;

import com.alibaba.fastjson.annotation.JSONField;

public class FieldAccessBean extends LocationBean {
	/**
	 * This field is separate from the typeCast field inherited from ExpressionBean.
	 */
	private TypeBean type;
	@JSONField(deserializeUsing=ExpressionBeanConvert.class)
	private ExpressionBean instance;
	private String name;

	public TypeBean getType() {
		return type;
	}

	public void setType(TypeBean type) {
		this.type = type;
	}

	public ExpressionBean getInstance() {
		return instance;
	}

	public void setInstance(ExpressionBean instance) {
		this.instance = instance;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
