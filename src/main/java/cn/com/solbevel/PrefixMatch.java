/*
 * Immutable pair that only this package can construct; its fields are public and final so callers
 * can read them directly.
 */
package cn.com.solbevel;

/**
 * Result of PrefixTree.longestPrefix: the value of the longest matching key and the number of
 * sequence elements that follow that key.
 */
public final class PrefixMatch<T> {

    public final T value;
    public final int length;

    PrefixMatch(T value, int length) {
        this.value = value;
        this.length = length;
    }
}
