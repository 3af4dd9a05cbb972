/*
 * Holder for a profile's summaries that keeps both a strong and a soft reference. On a miss it
 * reloads from CacheRegistry, using the cache key taken at construction.
 */
package cn.com.solbevel;

import java.lang.ref.SoftReference;

/**
 * The state of a persisted TaintProfile: held softly, and read back from CacheRegistry under the
 * profile's cache key once collected. strongRef keeps it until finalizeEntries drops it.
 */
class SoftSummaries implements ValueHandle<Summaries> {
    /**
     * While this is set, the soft reference cannot be cleared.
     */
    Summaries strongRef;
    transient SoftReference<Summaries> softRef;
    private final Long cacheKey;

    SoftSummaries(TaintProfile profile, Summaries state) {
        this.strongRef = state;
        this.softRef = new SoftReference<>(state);
        this.cacheKey = profile.cacheKey;
    }

    @Override
    public Summaries get() {
        Summaries state = softRef == null ? null : softRef.get();
        if (state == null) {
            // The reloaded state gets a new soft reference, so later calls reuse it until it is
            // collected again.
            state = CacheRegistry.getProfileData(cacheKey);
            softRef = new SoftReference<>(state);
        }
        return state;
    }
}
