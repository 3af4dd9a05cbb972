/*
 * A change to a tag set: the tags to add (positive) and the tags to remove (negative), which
 * applyTo applies to a target.
 */
package cn.com.solbevel;

/**
 * 代表两个标签集合的增量
 */
public interface Diff{
	Diff EMPTY = new EmptyDiff();

	void applyTo(TagSet targetSet);

	TagSet getPositive();

	TagSet getNegative();
}
