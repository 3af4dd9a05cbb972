package cn.com.solbevel;

/**
 * Symbols accumulate across calls on the same instance, which is why collectLocals builds a fresh
 * collector per node.
 */
class LocalCollector extends DefaultNodeVisitor<Void, PersistentList2<VariableDeclaration>> {

    private PersistentList2<VariableDeclaration> locals = PersistentList2.empty();

    @Override
    public PersistentList2<VariableDeclaration> visit(ProgramNode ast, Void param) {
        accept(ast, param);
        return locals;
    }

    @Override
    public PersistentList2<VariableDeclaration> visit(VariableDeclaration local, Void param) {
        locals = locals.plus(local);
        return super.visit(local, param);
    }

    @Override
    public PersistentList2<VariableDeclaration> visit(VarNode ref, Void param) {
        VariableDeclaration var = ref.getVarDecl();
        locals = locals.plus(var);
        return super.visit(ref, param);
    }

    @Override
    public PersistentList2<VariableDeclaration> visit(ValueHolderNode node, Void param) {
        return visit((ProgramNode) node, param);
    }

}
