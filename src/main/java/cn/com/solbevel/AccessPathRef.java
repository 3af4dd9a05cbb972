/*
 * A value object naming a place as a root location plus an element path. It serves as its own
 * TypedBinding and is never generic, and createLocation turns it into an ExprNode over the root's
 * node for the alias graph. equals and hashCode use both fields, so two references match only when
 * both the root and the path are equal.
 */
package cn.com.solbevel;

import java.util.Objects;

/**
 * A value reached from a location outside any function (a unit's globals, a field) along an
 * access path.
 */
public final class AccessPathRef implements TypedBinding {
    public final Location base;
    public final ElementPath path;

    public AccessPathRef(Location base, ElementPath path) {
        this.base = base;
        this.path = path;
    }

    public ElementPath getPath() {
        return path;
    }

    /**
     * As a binding, a resolved reference stands for itself and substitutes its own path.
     */
    @Override
    public boolean isGeneric() {
        return false;
    }

    @Override
    public AccessPathRef getDeclaredType() {
        return this;
    }

    @Override
    public ElementPath getSubstitution() {
        return path;
    }

    @Override
    public AccessPathRef getType() {
        return this;
    }

    /**
     * The node of the alias graph that stands for this reference.
     */
    public PathNode createLocation() {
        return new ExprNode(base.getNode(), path);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccessPathRef)) {
            return false;
        }
        AccessPathRef that = (AccessPathRef) o;
        return base.equals(that.base) && path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(base, path);
    }

    @Override
    public String toString() {
        // The root's name followed directly by the path's own text.
        return base.getName() + path;
    }
}
