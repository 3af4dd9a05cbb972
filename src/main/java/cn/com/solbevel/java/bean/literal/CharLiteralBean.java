/*
 * A literal node carrying one char, which is the zero char until it is set.
 */
package cn.com.solbevel.java.bean.literal;

public class CharLiteralBean extends LiteralExpBean {
	private char value;

	public char getValue() {
		return value;
	}

	public void setValue(char value) {
		this.value = value;
	}
}
