/*
 * Maps a resolved type to lattice values by passing every value the analyzer resolves for it
 * through the owning ValueLattice.
 */
package cn.com.solbevel;

import java.util.Set;

class ValueMapper implements ValueMapping {
    final ValueLattice owner;
    private ExpressionValueAnalyzer source;

    public ValueMapper(ValueLattice owner, ExpressionValueAnalyzer source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public Set<LatticeValue> valuesOf(ResolvedType arg) {
        return owner.toLattice(source.resolveAll(arg));
    }
}
