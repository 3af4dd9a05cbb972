/*
 * Lattice over ConstValue. A function's mapping uses its default expression analyzer after its
 * live variables are cleared, and clear also drops reaching definitions and dataflow information.
 */
package cn.com.solbevel;

/**
 * Lattice over ConstValue. The top and bottom checks compare by identity, so only
 * TopConstant.INSTANCE and BottomConstant.INSTANCE count.
 */
class ValueLattice extends LatticeMapper {

    ValueLattice() {
        super("Values");
    }

    @Override
    public ValueMapping mappingFor(FunDecl pd) {
        // A null function or a missing return type yields no mapping.
        if(pd == null || pd.getReturnType() == null) return null;
        pd.clearLiveVars();
        ExpressionValueAnalyzer cta = pd.getDefaultAnalyzer();
        return new ValueMapper(this, cta);
    }

    @Override
    public void clear(FunDecl pd) {
        pd.clearLiveVars();
        pd.clearReachingDefsOpt();
        pd.clearDataflowInfo();
    }

    boolean isTrue(ConstValue t) {
        // Example: a ConstValue equal to TopConstant.INSTANCE but not the same object is neither
        // top nor bottom here, so toLattice wraps it as a ConstantValue.
        return TopConstant.INSTANCE == t;
    }

    boolean isFalse(ConstValue t) {
        return BottomConstant.INSTANCE == t;
    }

    ConstValue trueValue() {
        return TopConstant.INSTANCE;
    }

    ConstValue falseValue() {
        return BottomConstant.INSTANCE;
    }

    @Override
    boolean isBottomElement(Object t) {
        return isFalse((ConstValue) t);
    }

    @Override
    ConstValue bottomElement() {
        return falseValue();
    }

    @Override
    ConstValue topElement() {
        return trueValue();
    }

    @Override
    boolean isTopElement(Object t) {
        return isTrue((ConstValue) t);
    }
}
