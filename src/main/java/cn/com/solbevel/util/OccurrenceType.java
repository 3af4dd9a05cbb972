package cn.com.solbevel.util;

/**
 * Ways a fragment occurs in code, each with a label shared by every user of that constant.
 */
enum OccurrenceType {
	DEFINITION("definition"), REFERENCE("reference"), MODIFICATION("modification");

	private String label;

	private OccurrenceType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
