/*
 * A Transformer that ignores its input and returns the value fixed at construction every time.
 */
package cn.com.solbevel.util;

class ConstantTransformer extends Transformer {
	private final Object value;
	
	ConstantTransformer(Object value) {
		this.value = value;
	}

	@Override
	public Object transform(Object input) {
		return value;
	}
}
