/*
 * Supplier of a value that may be absent, in which case get returns null.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

interface Referent<T> {
    @Nullable
    T get();
}
