/*
 * A literal node carrying one boolean, which is false until it is set.
 */
package cn.com.solbevel.java.bean.literal;

public class BooleanLiteralBean extends LiteralExpBean {
	private boolean value;

	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
