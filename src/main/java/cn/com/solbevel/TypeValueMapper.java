/*
 * Maps a resolved type to lattice values by converting the call targets found for it through the
 * owning TypeLattice.
 */
package cn.com.solbevel;

import java.util.Set;

class TypeValueMapper implements ValueMapping {
    final TypeLattice owner;
    private CallTargetResolver source;

    public TypeValueMapper(TypeLattice owner, CallTargetResolver source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public Set<LatticeValue> valuesOf(ResolvedType arg) {
        return owner.toLattice(source.findTargets(arg));
    }
}
