/*
 * The shared root of the front-end beans, giving each an optional source position.
 */
package cn.com.solbevel.java.bean;

import java.io.Serializable;

/**
 * Base of the beans that the front end writes: each may carry its position in the source.
 */
public abstract class NodeBean implements Serializable {
	/**
	 * Null until set.
	 */
	private SourceInfoBean sourceInfo;

	public SourceInfoBean getSourceInfo() {
		return sourceInfo;
	}

	public void setSourceInfo(SourceInfoBean sourceInfo) {
		this.sourceInfo = sourceInfo;
	}
}
