/*
 * Its only behavior beyond LatticeValue is printing as TOP.
 */
package cn.com.solbevel;

/**
 * The lattice's top: any value may occur. One instance, LatticeValue.top, compared by identity.
 */
final class TopValue extends LatticeValue {
    @Override
    public String toString() {
        return "TOP";
    }
}
