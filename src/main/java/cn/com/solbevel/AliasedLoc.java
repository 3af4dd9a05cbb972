/*
 * Pairs a source access path with an aliased one and exposes them through TypedBinding, with
 * source as the declared type and aliased as the type. Equality and hashing use both paths.
 */
package cn.com.solbevel;

/**
 * Represents a location which points to the same memory location as source does.
 */
public abstract class AliasedLoc implements TypedBinding {

    private final AccessPathRef source;
    private final AccessPathRef aliased;

    public AliasedLoc(AccessPathRef source, AccessPathRef aliased) {
        this.source = source;
        this.aliased = aliased;
    }

    @Override
    public AccessPathRef getType() {
        return aliased;
    }

    /**
     * Returns false when either base carries a generated name.
     */
    public boolean isRelevant() {
        if (ExpressionNames.isGeneratedName(this.source.base.getName()) ||
                ExpressionNames.isGeneratedName(this.aliased.base.getName())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isGeneric() {
        return true;
    }

    @Override
    public AccessPathRef getDeclaredType() {
        return source;
    }

    @Override
    public ElementPath getSubstitution() {
        return this.getDeclaredType().getPath();
    }

    /**
     * The hash is the sum of both hashes, matching equals. Swapping source and aliased gives the
     * same hash but unequal objects.
     */
    @Override
    public int hashCode() {
        return this.source.hashCode() + aliased.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AliasedLoc)) return false;
        AliasedLoc that = cn.com.solbevel.util.CompareUtils.cast(other);

        if (this.source.equals(that.source)) {
            return this.aliased.equals(that.aliased);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return this.source + " (Aliased from " + this.aliased + ")";
    }

}
