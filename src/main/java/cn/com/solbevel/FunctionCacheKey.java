/*
 * Combines a type and a function into a hash key that matches only those exact two objects, so
 * descriptors that look equal stay separate keys.
 */
package cn.com.solbevel;

/**
 * Keys CallTargetFinder's cache of overrides: the receiver's type and the called function, both
 * compared by identity.
 */
class FunctionCacheKey {
    private final TypeMeta type;
    private final FunctionDescriptor function;

    FunctionCacheKey(TypeMeta type, FunctionDescriptor function) {
        this.type = type;
        this.function = function;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FunctionCacheKey)) {
            return false;
        }
        FunctionCacheKey key = (FunctionCacheKey) obj;
        return key.type == this.type && key.function == this.function;
    }

    @Override
    public int hashCode() {
        // Identity hashing keeps hashCode consistent with the reference checks in equals. A null
        // field adds 0, because identityHashCode(null) is 0.
        return 31 * System.identityHashCode(this.type) + System.identityHashCode(this.function);
    }
}
