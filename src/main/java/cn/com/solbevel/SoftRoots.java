/*
 * Soft holder for a profile's issue set. get returns null once the garbage collector drops the
 * set, and also after deserialization.
 */
package cn.com.solbevel;

import java.lang.ref.SoftReference;

/**
 * The issues of a persisted TaintProfile, held softly. get() gives null once they are collected,
 * and the profile then reads them back from CacheRegistry.
 */
class SoftRoots implements ValueHandle<CompactSet<TaintIssue>> {
    /**
     * Transient, so a deserialized instance has a null reference and get returns null.
     */
    private final transient SoftReference<CompactSet<TaintIssue>> ref;

    SoftRoots(CompactSet<TaintIssue> issues) {
        this.ref = new SoftReference<>(issues);
    }

    @Override
    public CompactSet<TaintIssue> get() {
        return ref == null ? null : ref.get();
    }
}
