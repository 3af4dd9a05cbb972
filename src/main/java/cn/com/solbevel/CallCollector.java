/*
 * Declares a generic hook that appends resolution targets gathered from an object.
 */
package cn.com.solbevel;

import java.util.List;

public interface CallCollector<T> {
	public abstract void collectInvocations(List<ResolutionTarget> list, T obj);
}
