/*
 * Walks the statements of one basic block and gives a versioned SsaVariable, keyed by a ValueSlot,
 * to each field access whose base variable already carries an SSA version. The access becomes a
 * new definition when it is the target of a non-trivial assignment, and otherwise a use of the
 * current version. After a call's arguments are walked, each argument that is a versioned variable
 * or such a field access has its version invalidated, so later reads get a fresh identifier. The
 * inPhiAssignment flag carries the definition context from the assignment into the field access
 * visit and is reset once the target is done.
 */
package cn.com.solbevel;

/**
 * Assigns SSA versions to field accesses and invalidates the versions of
 * call arguments.
 */
class PhiAssigner extends DefaultNodeVisitor<BasicBlock, Object> {

    // True when in lhs field access
    private boolean inPhiAssignment = false;

    private static final boolean debugEnabled = false;

    @Override
    public Object visit(PairNode instr, BasicBlock arg) {

        ResolvedType lhs = instr.initialize();
        lhs.accept(this, arg);
        return null;
    }

    @Override
    public Object visit(Link goto1, BasicBlock arg) {

        ResolvedType whle = goto1.initialize();
        whle.accept(this, arg);
        return null;
    }

    @Override
    public Object visit(Assignment val, BasicBlock arg) {

        // The right side is visited first, so field reads in it see the version that was current
        // before this assignment defines a new one.
        val.getValue().accept(this, arg);

        Expression l = val.getTarget();
        if (l != null && l.isFieldAccess()
                && !SsaTransform.isTrivialCopy(l)) {
            // Target field access is visited as a definition
            inPhiAssignment = true;
        }
        val.getTarget().accept(this, arg);

        inPhiAssignment = false;
        return null;
    }

    @Override
    public Object visit(FieldAccessExpr fa, BasicBlock arg) {

        // The base of the access is never a definition
        boolean saveInPhi = inPhiAssignment;
        inPhiAssignment = false;

        if (fa.getReceiver() != null) {
            fa.getReceiver().accept(this, arg);
        }

        inPhiAssignment = saveInPhi;

        Expression parent = fa.getReceiver(); // Extracting field base
        if (parent instanceof PointerType) {
            parent = ((PointerType) parent).getPointedType();
        }
        if (parent == null) {
            return null;
        }
        // Only a variable base that already has an SSA version can key a slot, because ValueSlot
        // reads that version; any other base leaves the access unversioned.
        if (parent.isVariable()) {
            if (parent.getObjectAttribute(SsaTransform.ssaVarKey) == null) {
                return null;
            }
        } else {
            return null;
        }

        ValueSlot tv = new ValueSlot(fa.getField(), parent);

        SsaVariable vi;
        if (inPhiAssignment) {
            vi = SsaVariable.getOrCreateInlined(fa, tv, arg);
        } else {
            vi = SsaVariable.getOrCreateInlinedUse(fa, tv, arg);
        }

        if (vi == null) {
            return null;
        }

        fa.setObjectAttribute(SsaTransform.ssaVarKey, vi);
        return null;
    }

    @Override
    public Object visit(FunctionCall jc, BasicBlock arg) {

        // Analyze arguments first
        Object ret = super.visit(jc, arg);

        for (Expression l : jc.getArguments()) {
            SsaVariable vi = null;

            if (l.isVariable()) {
                vi = l.asVariable().getObjectAttribute(SsaTransform.ssaVarKey);
            } else if (l.isFieldAccess()) {
                // A field argument resolves to the current use version of its slot; a base without
                // an SSA version is skipped.
                FieldAccessExpr fa = l.asFieldAccess();
                Expression parent = fa.getReceiver();
                if (parent == null || !parent.isVariable() || parent.asVariable().getObjectAttribute(
                        SsaTransform.ssaVarKey) == null) {
                    continue;
                }
                ValueSlot tv = new ValueSlot(
                        fa.getField(), parent.asVariable());
                vi = SsaVariable.getOrCreateInlinedUse(fa, tv, arg);
            }
            if (vi != null) {
                // We need to create a new identifier for nodes
                // that might have been mutated in the call
                SsaVariable.invalidateVersion(vi, arg);
            }
        }

        return ret;
    }

    // handled like a call
    @Override
    public Object visit(ValueHolderNode jc, BasicBlock arg) {

        // The cast routes these nodes to the FunctionCall overload, so their arguments get the
        // same invalidation.
        return visit((FunctionCall) jc, arg);
    }
}
