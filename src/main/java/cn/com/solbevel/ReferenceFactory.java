/*
 * Single point that decides the reference kind: every referent is wrapped in a new SoftReference,
 * so get on it may return null once the collector has cleared it.
 */
package cn.com.solbevel;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/**
 * The references that the lazy refs hold to what they can load again: soft, so that the collector may
 * drop them under memory pressure and the ref reloads on its next resolve.
 */
public final class ReferenceFactory {

    private ReferenceFactory() {
    }

    public static <T> Reference<T> createReference(T referent) {
        return new SoftReference<>(referent);
    }
}
