/*
 * Serializable strategy that combines two values of one serializable type into a single result.
 */
package cn.com.solbevel;

import java.io.Serializable;

public interface MergeFunction<T extends Serializable> extends Serializable {
    T merge(T first, T second);
}
