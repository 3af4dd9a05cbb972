/*
 * Visits a program node tree and gathers the variable declarations it visits, both declared locals
 * and those referenced by variable nodes, into a persistent set. The set accumulates in the
 * instance and is what visit returns, so each collection needs a fresh collector, as collectLocals
 * uses.
 */
package cn.com.solbevel;

class LocalCollector extends DefaultNodeVisitor<Void, PersistentSet<VariableDeclaration>> {

    private PersistentSet<VariableDeclaration> locals = PersistentSet.empty();

    @Override
    public PersistentSet<VariableDeclaration> visit(ProgramNode ast, Void param) {
        // accept dispatches to the typed visit overloads, which add to locals as a side effect
        // before the set is returned.
        accept(ast, param);
        return locals;
    }

    @Override
    public PersistentSet<VariableDeclaration> visit(VariableDeclaration local, Void param) {
        locals = locals.plus(local);
        return super.visit(local, param);
    }

    @Override
    public PersistentSet<VariableDeclaration> visit(VarNode ref, Void param) {
        VariableDeclaration var = ref.getVarDecl();
        locals = locals.plus(var);
        return super.visit(ref, param);
    }

    @Override
    public PersistentSet<VariableDeclaration> visit(ValueHolderNode node, Void param) {
        // Value holders are routed through the generic visit, which runs accept on them and
        // returns the accumulated set.
        return visit((ProgramNode) node, param);
    }

}
