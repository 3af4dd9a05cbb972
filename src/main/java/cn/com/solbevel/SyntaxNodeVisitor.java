/*
 * Declares one result-returning callback per syntax node class. All of them share the pass-through
 * parameter type P and the result type R, so one implementation can handle every node kind met in
 * a tree walk.
 */
package cn.com.solbevel;

/**
 * There is one visit method per node class. P is passed down unchanged and R is the result. Java
 * picks the overload from the argument's static type, so a call made through a supertype reference
 * reaches the supertype's method. A new node class needs a method here and in every
 * implementation.
 */
public interface SyntaxNodeVisitor<P, R> {
    /**
     * P and R are chosen per implementation; a visitor that needs no input or output can bind them
     * to Void and pass or return null.
     */
    R visit(CompoundNode node, P param);

    R visit(IncrDecrNode incrDecrNode, P param);

    R visit(CodeBlock block, P param);

    R visit(ExpressionHolder expressionHolder, P param);

    R visit(SourceClass node, P param);

    R visit(SyntaxCompilationUnit compilationUnit, P param);

    R visit(VariableDeclNode node, P param);

    R visit(ExtendsList node, P param);

    R visit(VariableReference node, P param);

    R visit(FieldDeclaration node, P param);

    R visit(MethodInvocation node, P param);

    R visit(MethodDeclaration node, P param);

    R visit(NamedLeaf node, P param);

    R visit(GotoStatement node, P param);

    R visit(ArgumentListNode node, P param);

    R visit(BranchNode node, P param);

    R visit(ExpressionStatement node, P param);

    R visit(SimpleNode node, P param);

    R visit(LiteralNode node, P param);

    R visit(NoOpStatement node, P param);

    R visit(ValuedNode node, P param);

    R visit(BlockNode node, P param);

    R visit(TypeNode node, P param);

    R visit(UnresolvedLocation node, P param);

    R visit(LocationNode node, P param);

    R visit(ThisReference node, P param);

    R visit(ParameterDeclaration node, P param);

    R visit(FunctionDeclaration node, P param);

    R visit(ArrayNode node, P param);

    R visit(ArrayAccessNode node, P param);

    R visit(QualifiedNode node, P param);

    R visit(SingleChildNode node, P param);

    R visit(BlockHolder node, P param);

    R visit(NameNode node, P param);

    R visit(LabelStatement node, P param);

    R visit(ExtendedBlockNode node, P param);

    R visit(MethodGroupNode node, P param);

    /**
     * None of these methods has a default body, so every concrete implementation must supply all
     * of them itself or inherit them.
     */
    R visit(ElementDeclNode node, P param);
}
