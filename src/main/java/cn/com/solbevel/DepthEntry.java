/*
 * Pairs a value with the supertype depth it was found at, and neither part can change. The
 * analyzer argument is accepted but not kept.
 */
package cn.com.solbevel;

/**
 * A value that SpringMvcAnalyzer found at a given depth of a type's supertypes: 0 for the type
 * itself, 1 for its direct supertypes, and so on.
 */
class DepthEntry<T> {
    private final T value;
    private final int depth;

    DepthEntry(SpringMvcAnalyzer analyzer, T value, int depth) {
        this.value = value;
        this.depth = depth;
    }

    T getValue() {
        return value;
    }

    int getDepth() {
        return depth;
    }
}
