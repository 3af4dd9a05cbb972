package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * Access-path element of which there is exactly one instance,
 * useful for representing access path elements that don't carry
 * additional data. 
 *
 */
abstract class AbstractElement implements PathElement{

	/**
	 * equals is not overridden, so matching is identity.
	 */
	@Override
	public boolean matches(PathElement other) {
		return equals(other); 
	}
	
	/**
	 * Distinct elements of different classes are ordered by class name.
	 */
	public int compareWith(@NotNull PathElement other) {
		if(this==other)
			return 0;
		return getClass().getName().compareTo(other.getClass().getName());
	}

	@Override
	public int compareTo(PathElement o) {
		return compareWith(o);
	}
}
