/*
 * A literal node carrying one long, which is 0 until setValue is called.
 */
package cn.com.solbevel.java.bean.literal;

public class LongLiteralBean extends LiteralExpBean {
	private long value;

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}
}
