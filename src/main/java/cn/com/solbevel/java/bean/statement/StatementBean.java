/*
 * Base of every statement node: it adds a list of label strings to NodeBean, and that list is null
 * when none are set.
 */
package cn.com.solbevel.java.bean.statement;

import cn.com.solbevel.java.bean.NodeBean;

import java.util.List;

public class StatementBean extends NodeBean {
	private List<String> labels;

	public List<String> getLabels() {
		return labels;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}
}
