/*
 * Wraps one lattice element as a known value. equals and hashCode delegate to the wrapped object
 * and allow null, so wrappers of equal objects act as the same map key, and a null element prints
 * as "null".
 */
package cn.com.solbevel;

import java.util.Objects;

/**
 * A known element of a lattice; equal when the elements are equal.
 */
final class ConstantValue extends LatticeValue {
    final Object value;

    ConstantValue(Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConstantValue && Objects.equals(value, ((ConstantValue) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
