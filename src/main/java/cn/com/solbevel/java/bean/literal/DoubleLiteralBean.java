/*
 * A literal node carrying one double, which is 0.0 until setValue is called.
 */
package cn.com.solbevel.java.bean.literal;

public class DoubleLiteralBean extends LiteralExpBean {
	private double value;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
