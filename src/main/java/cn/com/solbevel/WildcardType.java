/*
 * Type model of a wildcard type argument, made of a bound kind and an optional bound type. The
 * no-argument constructor builds an unbounded wildcard with a null bound. Equality, hashing,
 * substitution and erasure all act on the bound while keeping the kind. toArgument turns the
 * wildcard into a TypeArgument, mapping the kind onto BoundKind.
 */
package cn.com.solbevel;

import java.util.Map;

public class WildcardType extends TypeModel
{
    private TypeModel bound;
    private WildcardBound kind;

    public WildcardType() {
        // An unbounded wildcard carries no bound, so the bound is null.
        this(WildcardBound.WILD, null);
    }

    public WildcardType(final WildcardBound kind, final TypeModel bound) {
        this.kind = kind;
        this.bound = bound;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // The usual 31-based combination over bound then kind, treating null as 0, which matches
        // the field-by-field equals.
        result = 31 * result + ((this.bound == null) ? 0 : this.bound.hashCode());
        result = 31 * result + ((this.kind == null) ? 0 : this.kind.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final WildcardType other = (WildcardType)obj;
        if (this.bound == null) {
            if (other.bound != null) {
                return false;
            }
        }
        else if (!this.bound.equals(other.bound)) {
            return false;
        }
        return this.kind == other.kind;
    }

    @Override
    public String toString() {
        // EXTENDS and SUPER read the bound, so they need a non-null one. For example, kind EXTENDS
        // with bound T prints "? extends <T>".
        switch (this.kind) {
            default: {
                return "wild";
            }
            case WILD: {
                return "?";
            }
            case EXTENDS: {
                return "? extends " + this.bound.toString();
            }
            case SUPER: {
                return "? super " + this.bound.toString();
            }
        }
    }

    @Override
    protected TypeModel rebase(final TypeModel table) {
        return this;
    }

    @Override
    public String toSourceString() {
        return this.toString();
    }

    /**
     * Keeps the kind and replaces the bound with its element type. A TypeVariable bound returns
     * itself, so erasing "? super <T>" gives an equal wildcard.
     */
    public WildcardType erase() {
        if (this.bound != null) {
            return new WildcardType(this.kind, this.bound.getElementType());
        }
        return this;
    }

    @Override
    public TypeModel substitute(final Map<String, TypeModel> args) {
        // Builds a new wildcard even when nothing changes. For example, "? extends <T>" with {T →
        // X} gives "? extends X".
        if (this.bound != null) {
            return new WildcardType(this.kind, this.bound.substitute(args));
        }
        return this;
    }

    @Override
    public TypeArgument toArgument() {
        // With a null bound the kind is not checked, so any kind becomes a plain wildcard
        // argument.
        if (this.bound != null) {
            BoundKind kind = null;
            switch (this.kind) {
                case WILD: {
                    // A bound paired with the unbounded kind is not allowed and raises a
                    // CodedException.
                    throw new CodedException(new LogMessage(4, 1003, new Object[0]));
                }
                case EXTENDS: {
                    kind = BoundKind.EXTENDS;
                    break;
                }
                case SUPER: {
                    kind = BoundKind.SUPER;
                    break;
                }
                default: {
                    break;
                }
            }
            // The bound converts through its own toArgument, so nested bounds are converted
            // recursively.
            return TypeArgument.withBoundKind(this.bound.toArgument(), kind);
        }
        return TypeArgument.wildcard();
    }

    @Override
    public TypeModel getElementType() {
        // Erasure delegates to erase, so nulls and bounds are handled as there.
        return this.erase();
    }
}
