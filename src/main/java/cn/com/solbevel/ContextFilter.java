/*
 * A serializable, ordered predicate that decides whether a function descriptor fits.
 */
package cn.com.solbevel;

import java.io.Serializable;

/**
 * Conditions are Comparable, so implementations must define an ordering among themselves.
 */
public interface ContextFilter extends Serializable, Comparable {
	public boolean matches(FunctionDescriptor method);
}
