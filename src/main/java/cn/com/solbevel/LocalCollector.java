package cn.com.solbevel;

/**
 * Symbols accumulate across calls on the same instance, which is why collectLocals builds a fresh
 * collector per node.
 */
class LocalCollector extends DefaultNodeVisitor<Void, PersistentList2<Element2>> {

    private PersistentList2<Element2> locals = PersistentList2.empty();

    @Override
    public PersistentList2<Element2> visit(ProgramNode ast, Void param) {
        accept(ast, param);
        return locals;
    }

    @Override
    public PersistentList2<Element2> visit(Element2 local, Void param) {
        locals = locals.plus(local);
        return super.visit(local, param);
    }

    @Override
    public PersistentList2<Element2> visit(VarNode ref, Void param) {
        Element2 var = ref.getVarDecl();
        locals = locals.plus(var);
        return super.visit(ref, param);
    }

    @Override
    public PersistentList2<Element2> visit(ValueHolderNode node, Void param) {
        return visit((ProgramNode) node, param);
    }

}
