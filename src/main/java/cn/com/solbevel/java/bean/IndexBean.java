/*
 * Holds the index expression of an array access; the source position comes from NodeBean.
 */
package cn.com.solbevel.java.bean;

import cn.com.solbevel.csharp.tree.ExpressionBeanConvert;
import cn.com.solbevel.java.bean.expression.ExpressionBean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An array index.
 */
public class IndexBean extends NodeBean {
	/**
	 * Decoded by ExpressionBeanConvert instead of fastjson's default mapping.
	 */
	@JSONField(deserializeUsing=ExpressionBeanConvert.class)
	private ExpressionBean index;

	public ExpressionBean getIndex() {
		return index;
	}

	public void setIndex(ExpressionBean index) {
		this.index = index;
	}
}
