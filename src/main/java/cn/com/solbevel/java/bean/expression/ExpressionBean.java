/*
 * Base of every expression node: it adds one optional TypeBean, typeCast, to NodeBean, and every
 * subclass inherits it.
 */
package cn.com.solbevel.java.bean.expression;

import cn.com.solbevel.java.bean.NodeBean;
import cn.com.solbevel.java.bean.TypeBean;

public class ExpressionBean extends NodeBean {
	private TypeBean typeCast;

	public TypeBean getTypeCast() {
		return typeCast;
	}

	public void setTypeCast(TypeBean typeCast) {
		this.typeCast = typeCast;
	}
}
