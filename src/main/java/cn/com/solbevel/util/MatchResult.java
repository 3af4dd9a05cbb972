/*
 * Three-valued logic over match results: NO_MATCH decides and, MATCH decides or, and in any other
 * case UNKNOWN spreads.
 */
package cn.com.solbevel.util;

/**
 * Result of a three-valued match: MATCH, NO_MATCH or UNKNOWN when it cannot be decided.
 */
public enum MatchResult {
    MATCH,
    NO_MATCH,
    UNKNOWN;

    public static MatchResult of(boolean matches) {
        return matches ? MATCH : NO_MATCH;
    }

    /**
     * NO_MATCH if either side is NO_MATCH, MATCH if both are MATCH, else UNKNOWN.
     */
    public MatchResult and(MatchResult other) {
        // UNKNOWN.and(NO_MATCH) is NO_MATCH, while UNKNOWN.and(MATCH) is UNKNOWN; a null other
        // acts like UNKNOWN in both and and or.
        if (this == NO_MATCH || other == NO_MATCH) {
            return NO_MATCH;
        }
        return this == MATCH && other == MATCH ? MATCH : UNKNOWN;
    }

    /**
     * MATCH if either side is MATCH, NO_MATCH if both are NO_MATCH, else UNKNOWN.
     */
    public MatchResult or(MatchResult other) {
        if (this == MATCH || other == MATCH) {
            return MATCH;
        }
        return this == NO_MATCH && other == NO_MATCH ? NO_MATCH : UNKNOWN;
    }

    public MatchResult negate() {
        // UNKNOWN stays UNKNOWN, so negating twice returns every value unchanged.
        return this == MATCH ? NO_MATCH : this == NO_MATCH ? MATCH : UNKNOWN;
    }
}
