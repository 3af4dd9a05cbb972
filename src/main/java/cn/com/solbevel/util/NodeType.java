/*
 * Kinds of code fragment a node can stand for, each with a label that setLabel changes for every
 * user of the constant.
 */
package cn.com.solbevel.util;

enum NodeType {
	VARIABLE("variable"), STATEMENT("statement"), METHOD("method"), TYPE("type"), File("file");

	private String label;

	private NodeType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
