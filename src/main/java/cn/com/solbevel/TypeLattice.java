/*
 * Lattice over receiver types in which NONE is top and ANY is bottom, both compared with equals. A
 * function's mapping reads call targets from its reaching definitions, which are cleared first and
 * then fetched again.
 */
package cn.com.solbevel;

class TypeLattice extends LatticeMapper {

    TypeLattice() {
        super("Types");
    }

    @Override
    public ValueMapping mappingFor(FunDecl pd) {
        // Functions with no return type get no mapping.
        if(pd == null || pd.getReturnType() == null) return null;
        pd.clearReachingDefs();
        CallTargetResolver cta = pd.getReachingDefsFor();
        return new TypeValueMapper(this, cta);
    }

    @Override
    public void clear(FunDecl pd) {
        pd.clearReachingDefs();
    }

    boolean isTop(ReceiverType t) {
        return ReceiverType.NONE.equals(t);
    }

    boolean isBottom(ReceiverType t) {
        return ReceiverType.ANY.equals(t);
    }

    ReceiverType top() {
        return ReceiverType.NONE;
    }

    ReceiverType bottom() {
        return ReceiverType.ANY;
    }

    /**
     * The casts throw ClassCastException for anything that is not a ReceiverType.
     */
    @Override
    boolean isBottomElement(Object t) {
        return isBottom((ReceiverType) t);
    }

    @Override
    ReceiverType bottomElement() {
        return bottom();
    }

    @Override
    ReceiverType topElement() {
        return top();
    }

    @Override
    boolean isTopElement(Object t) {
        return isTop((ReceiverType) t);
    }
}
