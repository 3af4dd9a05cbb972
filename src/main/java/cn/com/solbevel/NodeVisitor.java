/*
 * Visitor over program nodes with one visit overload per node kind; a node's accept calls
 * visit(this, ctx), so Java picks the overload by the node's type at that call. P is the context
 * passed in and R the result returned.
 */
package cn.com.solbevel;

public interface NodeVisitor<P, R> {
    /**
     * NestedNode is visited as a whole; in DefaultNodeVisitor it goes on to the ResolvedType
     * overload.
     */
    R visit(NestedNode nestedNode, P p);

    R visit(ValueHolderNode valueHolderNode, P p);

    R visit(BinaryNode binaryNode, P p);

    R visit(Assignment assignment, P p);

    R visit(OperatorExpression operatorExpression, P p);

    R visit(Block block, P p);

    R visit(SingleChildBlock singleChildBlock, P p);

    R visit(TryCatch tryCatch, P p);

    R visit(ClassDecl classDecl, P p);

    R visit(CompilationUnit compilationUnit, P p);

    R visit(BinaryExpr binaryExpr, P p);

    R visit(Declaration decl, P p);

    R visit(Binding2 binding, P p);

    R visit(PointerType pointerType, P p);

    R visit(ResolvedType resolvedType, P p);

    R visit(FieldAccessExpr fieldAccess, P p);

    R visit(FieldDecl classDecl, P p);

    R visit(FunctionCall functionCall, P p);

    R visit(FunCallExpr funCallExpr, P p);

    R visit(FunDecl funDecl, P p);

    R visit(FunRefExpr funRefExpr, P p);

    R visit(LabelNode labelNode, P p);

    R visit(PairNode pairNode, P p);

    R visit(TripleNode tripleNode, P p);

    R visit(ArrayTypeNode arrayTypeNode, P p);

    R visit(NamedNode namedNode, P p);

    R visit(LiteralExpression stringLiteral, P p);

    R visit(Expression expression, P p);

    R visit(IndexedAccess indexedAccess, P p);

    /**
     * Most general overload; DefaultNodeVisitor funnels the other overloads here, where the
     * children are walked.
     */
    R visit(ProgramNode astNode, P p);

    R visit(BlockExpression blockExpression, P p);

    R visit(EmptyList emptyList, P p);

    R visit(UnaryNode unaryNode, P p);

    R visit(TerminalStatement terminalStatement, P p);

    R visit(Statement statement, P p);

    R visit(MemberReference memberReference, P p);

    R visit(WrapperNode wrapperNode, P p);

    R visit(CallNode callNode, P p);

    R visit(CompositeNode compositeNode, P p);

    R visit(UnaryExpression unaryNode2, P p);

    R visit(CastNode castNode, P p);

    R visit(VarNode varNode, P p);

    R visit(VariableDeclaration element, P p);

    R visit(Link link, P p);
}
