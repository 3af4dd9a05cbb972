package cn.com.solbevel;

/**
 * Symbols accumulate across calls on the same instance, which is why collectLocals builds a fresh
 * collector per node.
 */
class LocalCollector extends DefaultNodeVisitor<PersistentList2<NamedSymbol>, Void> {

    private PersistentList2<NamedSymbol> locals = PersistentLists.empty();

    @Override
    public PersistentList2<NamedSymbol> visitNode(ProgramNode ast, Void param) {
        scan(ast, param);
        return locals;
    }

    @Override
    public PersistentList2<NamedSymbol> visitSymbol(NamedSymbol local, Void param) {
        locals = locals.plus(local);
        return super.visitSymbol(local, param);
    }

    @Override
    public PersistentList2<NamedSymbol> visitVarNode(VarNode ref, Void param) {
        NamedSymbol var = ref.getVarDecl();
        locals = locals.plus(var);
        return super.visitVarNode(ref, param);
    }

    @Override
    public PersistentList2<NamedSymbol> visitValueHolder(ValueHolderNode node, Void param) {
        return visitValueHolder(node, param);
    }

}
