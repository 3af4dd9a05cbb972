package cn.com.solbevel;

import java.io.Serializable;

/**
 * An element of an {@link ElementPath}
 *
 */
public interface PathElement extends Serializable,Comparable<PathElement>{

	/**
	 * Returns true if this access path element matches the given
	 * element, which may be widened, and false otherwise
	 */
	public boolean matches(PathElement other);
}
