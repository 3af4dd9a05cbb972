/*
 * Array type over a component, carrying a fixed index number. Substitution, rebasing and element
 * lookup keep the index and rebuild the type around the transformed component. Conversion to a
 * type argument sets the argument's array dimension to the index, replacing any dimension the
 * argument had instead of adding to it.
 */
package cn.com.solbevel;

import java.util.Map;

public class IndexedArray extends WrappedArray {

    public final int index;

    IndexedArray(TypeModel component, int index) {
        super(component);
        this.index = index;
    }

    @Override
    public TypeModel substitute(Map<String, TypeModel> params) {
        return new IndexedArray(this.component.substitute(params), this.index);
    }

    @Override
    public TypeArgument toArgument() {
        TypeArgument comp = this.component.toArgument();
        comp.setArrayDimension(this.index);
        return comp;
    }

    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(this.component.toString())) + "[" + this.index + "]";
    }

    @Override
    public boolean equals(Object o) {
        // Requires exactly the same class, so an instance of a subclass is never equal to this
        // one.
        if (o != null && getClass().equals(o.getClass()))
            return sameAs((IndexedArray) o);
        return false;
    }

    public boolean sameAs(IndexedArray other) {
        // Compares components by identity, so two instances over equal but distinct component
        // objects are not equal.
        return (this.component == other.component && this.index == other.index);
    }

    @Override
    public int hashCode() {
        return super.hashCode() + this.index;
    }

    public IndexedArray indexedElement() {
        return this.component.getElementType().withDimension(this.index);
    }

    @Override
    protected TypeModel rebase(TypeModel base) {
        return this.component.rebase(base).withDimension(this.index);
    }

    @Override
    public TypeModel getElementType() {
        return indexedElement();
    }
}
