package cn.com.solbevel;

/**
 * An access path segment that may hold a value.
 *
 */
public interface Segment extends PathElement{

	/**
	 * Returns true if this always has a meaningful value.
	 */
	public boolean hasValue();
	
	/**
	 * Returns this object with any "value" information removed, replacing it with a wildcard.
	 */
	public Segment toWildcard();
}
