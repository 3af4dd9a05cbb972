/*
 * Array type over a component type, with no fixed dimension. Conversion to a type argument adds
 * one to the component's array dimension, so two of these nested over a plain type give dimension
 * 2. Substitution and rebasing rebuild the array around the transformed component.
 */
package cn.com.solbevel;

import java.util.Map;

public class UnboundedArray extends WrappedArray {

    UnboundedArray(TypeModel component) {
        super(component);
    }

    @Override
    public TypeModel substitute(Map<String, TypeModel> params) {
        return new UnboundedArray(this.component.substitute(params));
    }

    @Override
    public TypeArgument toArgument() {
        TypeArgument comp = this.component.toArgument();
        comp.setArrayDimension(comp.getArrayDimension() + 1);
        return comp;
    }

    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(this.component.toString())) + "[]";
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && getClass().equals(o.getClass()))
            return sameAs((UnboundedArray) o);
        return false;
    }

    /**
     * Equal only when both wrap equal component types.
     */
    public boolean sameAs(UnboundedArray other) {
        return this.component.equals(other.component);
    }

    @Override
    public int hashCode() {
        // Shifts the component's hash by a constant so an array and its component hash
        // differently; this agrees with equals, which also looks only at the component.
        return this.component.hashCode() - 2053122597;
    }

    public WrappedArray elementArray() {
        // Takes the component's own element type and wraps it again as an array.
        return this.component.getElementType().asArray();
    }

    @Override
    protected TypeModel rebase(TypeModel base) {
        return this.component.rebase(base).asArray();
    }

    @Override
    public TypeModel getElementType() {
        return elementArray();
    }
}
