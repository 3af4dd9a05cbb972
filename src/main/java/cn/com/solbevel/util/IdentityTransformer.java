/*
 * A Transformer that returns each input unchanged. Transformer.identity hands out one shared
 * instance of it.
 */
package cn.com.solbevel.util;

class IdentityTransformer extends Transformer<Object,Object> {
	@Override
	public Object transform(Object input) {
		return input;
	}

}
