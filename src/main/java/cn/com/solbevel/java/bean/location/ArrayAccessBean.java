/*
 * An indexed access made of two parts. The base location is read from JSON through
 * LocationBeanConvert, and the IndexBean is mapped by fastjson's default handling.
 */
package cn.com.solbevel.java.bean.location;

import cn.com.solbevel.csharp.tree.LocationBeanConvert;
import cn.com.solbevel.java.bean.IndexBean;

import com.alibaba.fastjson.annotation.JSONField;

public class ArrayAccessBean extends LocationBean {
	@JSONField(deserializeUsing=LocationBeanConvert.class)
	private LocationBean base;
	private IndexBean index;

	public LocationBean getBase() {
		return base;
	}

	public void setBase(LocationBean base) {
		this.base = base;
	}

	public IndexBean getIndex() {
		return index;
	}

	public void setIndex(IndexBean index) {
		this.index = index;
	}
}
