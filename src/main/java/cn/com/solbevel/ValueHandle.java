/*
 * Serializable holder that yields one value through get.
 */
package cn.com.solbevel;

import java.io.Serializable;

/**
 * Serializing a reference only works if the held value is serializable too.
 */
public interface ValueHandle<T> extends Serializable {
    public T get();
}
