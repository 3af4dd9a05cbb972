/*
 * Models a reference as a wrapper around one inner type, printed with a trailing ampersand.
 * Rebasing and element lookup work on the inner type and wrap the result again through
 * asReference, while substitution returns the reference unchanged.
 */
package cn.com.solbevel;

import java.util.Map;

public class ReferenceTypeModel extends UnaryType {

    public ReferenceTypeModel(TypeModel comp) {
        super(comp);
    }

    /**
     * Returned unchanged, so bindings are not applied to the referenced type.
     */
    @Override
    public TypeModel substitute(Map<String, TypeModel> binds) {
        return this;
    }

    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(this.inner.toString())) + "&";
    }

    @Override
    public boolean equals(Object o) {
        // Requires an exact class match, then compares the inner types by identity.
        if (o != null && getClass().equals(o.getClass()))
            return sameAs((ReferenceTypeModel) o);
        return false;
    }

    /**
     * Equal only when both refer to the very same inner instance.
     */
    public boolean sameAs(ReferenceTypeModel other) {
        return (other.inner == this.inner);
    }

    /**
     * The inner type's element type, re-wrapped as a reference.
     */
    public ReferenceTypeModel toReference() {
        // Example: for an inner type whose element type is E, the result is a reference to E,
        // printed as E followed by an ampersand.
        return this.inner.getElementType().asReference();
    }

    @Override
    public int hashCode() {
        return this.inner.hashCode() + 305419896;
    }

    @Override
    protected TypeModel rebase(TypeModel base) {
        return this.inner.rebase(base).asReference();
    }

    @Override
    public String toSourceString() {
        return new StringBuilder(String.valueOf(this.inner.toSourceString())) + "&";
    }

    @Override
    public TypeModel getElementType() {
        return toReference();
    }
}
