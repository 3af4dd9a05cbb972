/*
 * Supplies the lattice bottom element, whose only behavior is printing as BOTTOM.
 */
package cn.com.solbevel;

/**
 * The lattice's bottom: no value is known. One instance, LatticeValue.bottom, compared by identity.
 */
final class BottomValue extends LatticeValue {
    @Override
    public String toString() {
        return "BOTTOM";
    }
}
