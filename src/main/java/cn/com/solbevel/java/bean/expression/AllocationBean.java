/*
 * An allocation expression: the allocated type and one IndexBean for each listed dimension.
 */
package cn.com.solbevel.java.bean.expression;

import cn.com.solbevel.java.bean.IndexBean;
import cn.com.solbevel.java.bean.TypeBean;

import java.util.List;

public class AllocationBean extends ExpressionBean {
	private TypeBean type;
	/**
	 * Stored as given, not copied; null until set.
	 */
	private List<IndexBean> dimensions;

	public TypeBean getType() {
		return type;
	}

	public void setType(TypeBean type) {
		this.type = type;
	}

	public List<IndexBean> getDimensions() {
		return dimensions;
	}

	public void setDimensions(List<IndexBean> dimensions) {
		this.dimensions = dimensions;
	}
}
