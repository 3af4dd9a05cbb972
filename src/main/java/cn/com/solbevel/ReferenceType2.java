package cn.com.solbevel;

import java.util.Map;

public class ReferenceType2 extends UnaryType {

    public ReferenceType2(TypeModel comp) {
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
        if (o != null && getClass().equals(o.getClass()))
            return sameAs((ReferenceType2) o);
        return false;
    }

    /**
     * Equal only when both refer to the very same inner instance.
     */
    public boolean sameAs(ReferenceType2 other) {
        return (other.inner == this.inner);
    }

    /**
     * The inner type's element type, re-wrapped as a reference.
     */
    public ReferenceType2 toReference() {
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
