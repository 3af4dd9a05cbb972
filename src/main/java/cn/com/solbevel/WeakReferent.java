/*
 * Holds its value through a WeakReference, so get returns null once the value has been garbage
 * collected.
 */
package cn.com.solbevel;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.Nullable;

class WeakReferent<T> implements Referent<T> {

    private final WeakReference<T> ref;

    private WeakReferent(T referent) {
        ref = new WeakReference<T>(referent);
    }

    @Override
    @Nullable
    public T get() {
        return ref.get();
    }
}
