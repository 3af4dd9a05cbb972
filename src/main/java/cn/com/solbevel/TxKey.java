/*
 * Wraps a flow element for use as a map or set key. Equality and hashing use only the element's
 * runtime class, owner and location, while ordering is taken from the element's own
 * compareElement.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

/**
 * Key of a flow element: its class, function and location. Subclasses add the receivers that set
 * an edge apart.
 */
public class TxKey implements ElementRef {
    private final ListElement element;

    protected TxKey(ListElement element) {
        this.element = element;
    }

    public BaseTx getTx() {
        // Null when the element is not a BaseTx.
        return element instanceof BaseTx ? (BaseTx) element : null;
    }

    @Override
    public ListElement getElement() {
        return element;
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof TxKey)) return false;
        ListElement other = ((TxKey) that).element;
        // Two elements of the same class at the same location in the same function give equal
        // keys, even when they differ in other ways.
        return element.getClass() == other.getClass() && CompareUtils.equal(element.getOwner(), other.getOwner())
                && CompareUtils.equal(element.getLocation(), other.getLocation());
    }

    @Override
    public int hashCode() {
        // Hashes the class name rather than the Class object, over the same three fields that
        // equals uses.
        return java.util.Objects.hash(element.getClass().getName(), element.getOwner(), element.getLocation());
    }

    public int compareWith(@NotNull ElementRef elementRef) {
        if (this == elementRef) return 0;
        // The same object short-cuts to 0. Otherwise the order comes from compareElement on the
        // two wrapped elements.
        return element.compareElement(elementRef.getElement());
    }

    @Override
    public int compareTo(@NotNull ElementRef o) {
        return compareWith(o);
    }
}
