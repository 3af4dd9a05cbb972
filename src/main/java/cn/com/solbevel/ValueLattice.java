package cn.com.solbevel;

/**
 * Lattice over TypedValue2. The top and bottom checks compare by identity, so only
 * TopValue2.INSTANCE and BottomValue2.INSTANCE count.
 */
class ValueLattice extends LatticeMapper {

    ValueLattice() {
        super("Values");
    }

    @Override
    public ValueMapping mappingFor(FunDecl pd) {
        // Same null rule as the Types lattice. Live variables are cleared before the analyzer is
        // fetched.
        if(pd == null || pd.getReturnType() == null) return null;
        pd.clearLiveVars();
        ExpressionValueAnalyzer cta = pd.getValueAnalyzer();
        return new ValueMapper(this, cta);
    }

    /**
     * Clears more than mappingFor does: also optimized reaching definitions and dataflow info.
     */
    @Override
    public void clear(FunDecl pd) {
        pd.clearLiveVars();
        pd.clearReachingDefsOpt();
        pd.clearDataflowInfo();
    }

    boolean isTrue(TypedValue2 t) {
        return TopValue2.INSTANCE == t;
    }

    boolean isFalse(TypedValue2 t) {
        return BottomValue2.INSTANCE == t;
    }

    TypedValue2 trueValue() {
        return TopValue2.INSTANCE;
    }

    TypedValue2 falseValue() {
        return BottomValue2.INSTANCE;
    }

    @Override
    boolean isBottomElement(Object t) {
        return isFalse((TypedValue2) t);
    }

    @Override
    TypedValue2 bottomElement() {
        return falseValue();
    }

    @Override
    TypedValue2 topElement() {
        return trueValue();
    }

    @Override
    boolean isTopElement(Object t) {
        return isTrue((TypedValue2) t);
    }
}
