/*
 * Label set that cannot hold labels: putLabel throws, so a single instance can be shared as
 * LabelSet.empty().
 */
package cn.com.solbevel;

class EmptyLabelSet extends LabelSet{
	@Override
	boolean putLabel(String name, Language n) {
		throw new UnsupportedOperationException();
	}
}
