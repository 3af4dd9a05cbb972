/*
 * Wraps a Guava interner that is chosen once in the constructor, and the no-argument constructor
 * picks the weak kind. intern returns the canonical instance held for equal values, so the values
 * it returns can be compared by identity.
 */
package cn.com.solbevel;

import com.google.common.collect.Interners;

/**
 * Hands back one canonical instance for each group of equal values. A weak interner lets values
 * nothing else holds be collected; a strong one keeps them until the interner is dropped.
 */
public class Interner<T> {

    private final com.google.common.collect.Interner<T> interner;

    public Interner() {
        this(true);
    }

    public Interner(boolean weak) {
        this.interner = weak ? Interners.newWeakInterner() : Interners.newStrongInterner();
    }

    public T intern(T value) {
        return interner.intern(value);
    }
}
