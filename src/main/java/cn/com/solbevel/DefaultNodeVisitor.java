/*
 * Default NodeVisitor in which each visit overload, except those for ValueHolderNode and
 * ProgramNode, casts its node to a more general node type and calls that overload. Each such chain
 * ends in visit(ProgramNode), which walks the children through accept. A resolved type first
 * visits its type cast, if it has one, before descending. Every visit method returns null.
 * Subclasses override single overloads, or the accept hook, to act on chosen node kinds while the
 * rest keep walking.
 */
package cn.com.solbevel;

public class DefaultNodeVisitor<P, R> implements NodeVisitor<P, R> {
    /**
     * Hook run for each node that reaches visit(ProgramNode); acceptChildren hands this visitor
     * and the same context to the children, which recurses through the tree. TreePrinter overrides
     * it to print each node and raise the depth.
     */
    protected void accept(ProgramNode programNode, P p) {
        programNode.acceptChildren(this, p);
    }

    /**
     * Visits the node's type cast, when present, with the same context and returns that result;
     * without a cast it returns null.
     */
    protected R visitChildren(ResolvedType type, P p) {
        if (type.hasTypeCast()) {
            return type.getTypeCast().accept(this, p);
        }
        return null;
    }

    @Override
    public R visit(NestedNode nestedNode, P ctx) {
        // The explicit casts pick the overload at compile time; without them the call would
        // resolve to this same method and recurse without end.
        return visit((ResolvedType) nestedNode, ctx);
    }

    @Override
    public R visit(ValueHolderNode valueHolderNode, P ctx) {
        // Leaf case: returns null without reaching accept, so the children of a ValueHolderNode
        // are not walked and TreePrinter does not print it.
        return null;
    }

    @Override
    public R visit(BinaryNode node, P ctx) {
        return visit((Expression) node, ctx);
    }

    @Override
    public R visit(Assignment assignment, P ctx) {
        return visit((Statement) assignment, ctx);
    }

    @Override
    public R visit(OperatorExpression operatorExpression, P ctx) {
        return visit((UnaryNode) operatorExpression, ctx);
    }

    @Override
    public R visit(Block block, P ctx) {
        return visit((Statement) block, ctx);
    }

    @Override
    public R visit(SingleChildBlock singleChildBlock, P ctx) {
        return visit((Statement) singleChildBlock, ctx);
    }

    /**
     * Statement, Declaration, CompilationUnit, TryCatch and CompositeNode all end in
     * visit(ProgramNode), which descends into the children.
     */
    @Override
    public R visit(TryCatch tryCatch, P ctx) {
        return visit((ProgramNode) tryCatch, ctx);
    }

    @Override
    public R visit(ClassDecl classDecl, P ctx) {
        return visit((Declaration) classDecl, ctx);
    }

    @Override
    public R visit(CompilationUnit compilationUnit, P ctx) {
        return visit((ProgramNode) compilationUnit, ctx);
    }

    @Override
    public R visit(BinaryExpr binaryExpr, P ctx) {
        return visit((Statement) binaryExpr, ctx);
    }

    @Override
    public R visit(Declaration declaration, P ctx) {
        return visit((ProgramNode) declaration, ctx);
    }

    @Override
    public R visit(Binding2 binding2, P ctx) {
        return visit((Statement) binding2, ctx);
    }

    @Override
    public R visit(PointerType pointerType, P ctx) {
        return visit((Expression) pointerType, ctx);
    }

    @Override
    public R visit(ResolvedType resolvedType, P ctx) {
        // The cast's result is dropped; the cast is walked before the node's own children.
        visitChildren(resolvedType, ctx);
        return visit((ProgramNode) resolvedType, ctx);
    }

    @Override
    public R visit(FieldAccessExpr fieldAccess2, P ctx) {
        return visit((Expression) fieldAccess2, ctx);
    }

    @Override
    public R visit(FieldDecl classDecl2, P ctx) {
        return visit((Declaration) classDecl2, ctx);
    }

    @Override
    public R visit(FunctionCall functionCall, P ctx) {
        return visit((ResolvedType) functionCall, ctx);
    }

    @Override
    public R visit(FunCallExpr funCallExpr, P ctx) {
        // Chain: FunCallExpr, FunctionCall, ResolvedType, then ProgramNode.
        return visit((FunctionCall) funCallExpr, ctx);
    }

    @Override
    public R visit(FunDecl funDecl, P ctx) {
        return visit((Declaration) funDecl, ctx);
    }

    @Override
    public R visit(FunRefExpr funRefExpr, P ctx) {
        return visit((ResolvedType) funRefExpr, ctx);
    }

    @Override
    public R visit(LabelNode labelNode, P ctx) {
        return visit((Statement) labelNode, ctx);
    }

    @Override
    public R visit(PairNode pairNode, P ctx) {
        return visit((BinaryExpr) pairNode, ctx);
    }

    /**
     * The chain for TripleNode is PairNode, then BinaryExpr, then Statement, then visit(ProgramNode).
     */
    @Override
    public R visit(TripleNode tripleNode, P ctx) {
        return visit((PairNode) tripleNode, ctx);
    }

    @Override
    public R visit(ArrayTypeNode arrayTypeNode, P ctx) {
        return visit((BinaryNode) arrayTypeNode, ctx);
    }

    @Override
    public R visit(NamedNode namedNode, P ctx) {
        return visit((FunctionCall) namedNode, ctx);
    }

    @Override
    public R visit(LiteralExpression stringLiteral, P ctx) {
        return visit((ResolvedType) stringLiteral, ctx);
    }

    @Override
    public R visit(Expression expression, P ctx) {
        return visit((ResolvedType) expression, ctx);
    }

    @Override
    public R visit(IndexedAccess indexedAccess, P ctx) {
        return visit((BinaryNode) indexedAccess, ctx);
    }

    @Override
    public R visit(ProgramNode programNode, P ctx) {
        // Returns null, so results from child visits are not combined; a subclass that needs a
        // value must override this or a specific overload.
        accept(programNode, ctx);
        return null;
    }

    @Override
    public R visit(BlockExpression blockExpression, P ctx) {
        // Chain: BlockExpression, FieldAccessExpr, Expression, ResolvedType, then ProgramNode.
        return visit((FieldAccessExpr) blockExpression, ctx);
    }

    @Override
    public R visit(EmptyList emptyList, P ctx) {
        return visit((Statement) emptyList, ctx);
    }

    @Override
    public R visit(UnaryNode unaryNode, P ctx) {
        return visit((ResolvedType) unaryNode, ctx);
    }

    @Override
    public R visit(TerminalStatement terminalStatement, P ctx) {
        return visit((Statement) terminalStatement, ctx);
    }

    @Override
    public R visit(Statement statement, P ctx) {
        return visit((ProgramNode) statement, ctx);
    }

    @Override
    public R visit(MemberReference memberReference, P ctx) {
        return visit((FieldAccessExpr) memberReference, ctx);
    }

    @Override
    public R visit(WrapperNode wrapperNode, P ctx) {
        // Chain: WrapperNode, CastNode, TerminalStatement, Statement, then ProgramNode, so the
        // ResolvedType overload and its cast check are not on this path.
        return visit((CastNode) wrapperNode, ctx);
    }

    @Override
    public R visit(CallNode callNode, P ctx) {
        return visit((Statement) callNode, ctx);
    }

    @Override
    public R visit(CompositeNode compositeNode, P ctx) {
        return visit((ProgramNode) compositeNode, ctx);
    }

    @Override
    public R visit(UnaryExpression unaryNode2, P ctx) {
        return visit((UnaryNode) unaryNode2, ctx);
    }

    @Override
    public R visit(CastNode castNode, P ctx) {
        return visit((TerminalStatement) castNode, ctx);
    }

    @Override
    public R visit(VarNode varNode, P ctx) {
        return visit((Expression) varNode, ctx);
    }

    @Override
    public R visit(VariableDeclaration element, P ctx) {
        return visit((Declaration) element, ctx);
    }

    @Override
    public R visit(Link link, P ctx) {
        // Link shares the BinaryExpr route, ending through Statement in visit(ProgramNode).
        return visit((BinaryExpr) link, ctx);
    }
}
