/*
 * Serializable reference to a TaintKey holding only its id; resolve looks the key up again by that
 * id in a TaintCalculator.
 */
package cn.com.solbevel;

import java.io.Serializable;

final class SerialRef implements Serializable {

	private int index;

	public SerialRef(TaintKey key) {
		this.index = key.id;
	}

	public Object resolve(TaintCalculator calculator) {
		return calculator.getKeyById(index);
	}

}
