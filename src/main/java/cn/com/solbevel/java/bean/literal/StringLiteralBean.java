/*
 * A literal node carrying its text as a String, which is null until it is set.
 */
package cn.com.solbevel.java.bean.literal;

public class StringLiteralBean extends LiteralExpBean {
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
