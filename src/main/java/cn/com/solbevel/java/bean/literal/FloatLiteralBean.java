/*
 * A literal node carrying one float, which is 0.0f until setValue is called.
 */
package cn.com.solbevel.java.bean.literal;

public class FloatLiteralBean extends LiteralExpBean {
	private float value;

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
