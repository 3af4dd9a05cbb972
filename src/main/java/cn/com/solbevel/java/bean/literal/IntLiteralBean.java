/*
 * A literal node carrying one int, which is 0 until setValue is called.
 */
package cn.com.solbevel.java.bean.literal;

public class IntLiteralBean extends LiteralExpBean {
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
