/*
 * An immutable bundle of three limits with a total order. compareLimits ranks by field depth, then
 * indirection level, then whether indices are allowed. equals and hashCode are built on that
 * order, so equal limits hash alike. create is the only public way to build one.
 */
package cn.com.solbevel;

import java.io.Serializable;

/**
 * How far access paths are followed: the field depth, the number of indirections kept, and
 * whether array indices are kept. decrement gives the next lower level, and the same instance
 * once the lowest is reached.
 */
public final class AccessPathLimits implements Serializable {
    /**
     * Floor for decrement: once maxFieldDepth is at or below 1, decrement lowers nothing more.
     */
    private static final int minFieldDepth = 1;

    public final int maxFieldDepth;
    public final int maxIndirectionLevel;
    public final boolean allowArrayIndices;

    private AccessPathLimits(int maxFieldDepth, int maxIndirectionLevel, boolean allowArrayIndices) {
        this.maxFieldDepth = maxFieldDepth;
        this.maxIndirectionLevel = maxIndirectionLevel;
        this.allowArrayIndices = allowArrayIndices;
    }

    public static AccessPathLimits create(int maxFieldDepth, int maxIndirectionLevel, boolean allowArrayIndices) {
        return new AccessPathLimits(maxFieldDepth, maxIndirectionLevel, allowArrayIndices);
    }

    /**
     * One field and one indirection less, neither below its floor.
     */
    public AccessPathLimits decrement() {
        // Only the field depth decides when to stop; indirection is clamped at 0 instead. Example:
        // depth 3 with indirection 1 gives depth 2 with indirection 0, then depth 1 with
        // indirection 0, and that instance returns itself.
        if (maxFieldDepth <= minFieldDepth) {
            return this;
        }
        return new AccessPathLimits(maxFieldDepth - 1, Math.max(0, maxIndirectionLevel - 1), allowArrayIndices);
    }

    /**
     * Below zero when these limits are lower than the other ones.
     */
    public int compareLimits(AccessPathLimits other) {
        if (maxFieldDepth != other.maxFieldDepth) {
            return Integer.compare(maxFieldDepth, other.maxFieldDepth);
        }
        if (maxIndirectionLevel != other.maxIndirectionLevel) {
            return Integer.compare(maxIndirectionLevel, other.maxIndirectionLevel);
        }
        // false sorts before true, so limits without indices rank lower.
        return Boolean.compare(allowArrayIndices, other.allowArrayIndices);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AccessPathLimits && compareLimits((AccessPathLimits) o) == 0;
    }

    @Override
    public int hashCode() {
        // Works out to depth*62 + indirection*2 + the index bit: depth 2, indirection 1 with
        // indices on gives 127.
        return (maxFieldDepth * 31 + maxIndirectionLevel) * 2 + (allowArrayIndices ? 1 : 0);
    }

    @Override
    public String toString() {
        return "[depth " + maxFieldDepth + ", indirection " + maxIndirectionLevel + (allowArrayIndices ? ", indices]" : "]");
    }
}
