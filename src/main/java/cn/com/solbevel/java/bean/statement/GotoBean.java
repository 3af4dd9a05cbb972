/*
 * A jump statement whose target is given as one label string.
 */
package cn.com.solbevel.java.bean.statement;

public class GotoBean extends StatementBean {
	private String targetLabel;

	public String getTargetLabel() {
		return targetLabel;
	}

	public void setTargetLabel(String targetLabel) {
		this.targetLabel = targetLabel;
	}
}
