/*
 * Diff that changes nothing: applyTo leaves the target as it is, and both getters return the
 * shared TagSet.EMPTY.
 */
package cn.com.solbevel;

/**
 * 正增量和负增量都是空的
 */
class EmptyDiff implements Diff {

	@Override
	public void applyTo(TagSet targetSet) {}

	@Override
	public TagSet getPositive() {
		return TagSet.EMPTY;
	}

	@Override
	public TagSet getNegative() {
		return TagSet.EMPTY;
	}
}
