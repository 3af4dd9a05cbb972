/*
 * Gives each syntax node kind a visit that recurses into its children, so a subclass that
 * overrides one kind still reaches the nodes below it as long as it calls super or visitNode.
 * Three shapes recur: children only; annotation then children, for nodes that may carry an
 * annotation; and children then exception-type pairs, for class, field, method and parameter
 * declarations. When you add a node kind, copy the shape of the closest existing case so the
 * traversal order stays consistent.
 */
package cn.com.solbevel;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Default traversal that walks everything and returns null from every visit. Subclasses override
 * only the node kinds they need and must compute any result themselves.
 */
public class DefaultSyntaxNodeVisitor<P, R> implements SyntaxNodeVisitor<P, R> {
    /**
     * The order and coverage of children come from the node's acceptChildren, not from this class.
     */
    protected void visitNode(SyntaxNode node, P param) {
        // Passing this, not a new visitor, keeps the subclass's overrides in force for every
        // descendant.
        node.acceptChildren(this, param);
    }

    /**
     * Visits each exception-type pair, left side first and then right. Neither side may be null,
     * because each is dereferenced without a check. An empty list visits nothing.
     */
    protected void visitPairs(
            MemberNode node,
            P param
    ) {
        // Example: with two entries, the order is the first left side, the first right side, the
        // second left side, then the second right side.
        for (Pair<CodeBlock, AnnotatedNode> p : node.getExceptionTypes()) {
            p.getLeft().accept(this, param);
            p.getRight().accept(this, param);
        }
    }

    /**
     * Returns the annotation's visit result, or null when there is no annotation. The callers in
     * this class discard it.
     */
    protected Object visitOptional(
            AnnotatedNode node,
            P param
    ) {
        // getAnnotation is called only after hasAnnotation returns true, so an unannotated node is
        // never asked for one.
        if (node.hasAnnotation())
            return node.getAnnotation().accept(this, param);
        else return null;
    }

    @Override
    public R visit(CompoundNode node, P param) {
        // The annotation goes first, so a visitor sees it before the annotated node's children.
        visitOptional(node, param);
        visitNode(node, param);
        return null;
    }

    /**
     * Increment and decrement nodes get no annotation step.
     */
    @Override
    public R visit(IncrDecrNode incrDecrNode, P param) {
        visitNode(incrDecrNode, param);
        return null;
    }

    @Override
    public R visit(CodeBlock block, P param) {
        visitNode(block, param);
        return null;
    }

    @Override
    public R visit(ExpressionHolder expressionHolder, P param) {
        visitNode(expressionHolder, param);
        return null;
    }

    @Override
    public R visit(SourceClass node, P param) {
        visitNode(node, param);
        // Pairs come after the children, and overrides that call super keep this order.
        visitPairs(node, param);
        return null;
    }

    @Override
    public R visit(SyntaxCompilationUnit compilationUnit, P param) {
        visitNode(compilationUnit, param);
        return null;
    }

    @Override
    public R visit(VariableDeclNode node, P param) {
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(ExtendsList node, P param) {
        visitNode(node, param);
        return null;
    }

    /**
     * A branch gets no annotation step, and only its children are walked.
     */
    @Override
    public R visit(BranchNode node, P param) {
        visitNode(node, param);
        return null;
    }

    /**
     * This has the same shape as CompoundNode, so a reference's annotation is seen before its
     * parts.
     */
    @Override
    public R visit(VariableReference node, P param) {
        visitOptional(node, param);
        visitNode(node, param);
        return null;
    }

    /**
     * This uses the same order as SourceClass: children first, then the exception-type pairs.
     */
    @Override
    public R visit(FieldDeclaration node, P param) {
        visitNode(node, param);
        visitPairs(node, param);
        return null;
    }

    /**
     * The annotation of the invocation is visited before any of its children.
     */
    @Override
    public R visit(MethodInvocation node, P param) {
        visitOptional(node, param);
        visitNode(node, param);
        return null;
    }

    /**
     * Children come before pairs here, so an override that needs the pairs first must call
     * visitPairs itself instead of calling super.
     */
    @Override
    public R visit(MethodDeclaration node, P param) {
        visitNode(node, param);
        visitPairs(node, param);
        return null;
    }

    @Override
    public R visit(NamedLeaf node, P param) {
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(GotoStatement node, P param) {
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(ArgumentListNode node, P param) {
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(ExpressionStatement node, P param) {
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(SimpleNode node, P param) {
        visitNode(node, param);
        return null;
    }

    /**
     * Even a literal takes the annotation step.
     */
    @Override
    public R visit(LiteralNode node, P param) {
        visitOptional(node, param);
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(NoOpStatement node, P param) {
        visitNode(node, param);
        return null;
    }

    /**
     * ValuedNode also follows the annotation-first shape.
     */
    @Override
    public R visit(ValuedNode node, P param) {
        visitOptional(node, param);
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(BlockNode node, P param) {
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(TypeNode node, P param) {
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(UnresolvedLocation node, P param) {
        visitOptional(node, param);
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(LocationNode node, P param) {
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(ThisReference node, P param) {
        visitOptional(node, param);
        visitNode(node, param);
        return null;
    }

    /**
     * Parameters get their exception-type pairs too, after their children.
     */
    @Override
    public R visit(ParameterDeclaration node, P param) {
        visitNode(node, param);
        visitPairs(node, param);
        return null;
    }

    /**
     * Unlike MethodDeclaration, a FunctionDeclaration visits neither exception-type pairs nor an
     * annotation.
     */
    @Override
    public R visit(FunctionDeclaration node, P param) {
        visitNode(node, param);
        return null;
    }

    /**
     * ArrayNode and ArrayAccessNode both take the annotation step before their children.
     */
    @Override
    public R visit(ArrayNode node, P param) {
        visitOptional(node, param);
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(ArrayAccessNode node, P param) {
        visitOptional(node, param);
        visitNode(node, param);
        return null;
    }

    /**
     * Qualified nodes take the annotation step as well.
     */
    @Override
    public R visit(QualifiedNode node, P param) {
        visitOptional(node, param);
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(SingleChildNode node, P param) {
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(BlockHolder node, P param) {
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(NameNode node, P param) {
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(LabelStatement node, P param) {
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(ExtendedBlockNode node, P param) {
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(MethodGroupNode node, P param) {
        visitNode(node, param);
        return null;
    }

    @Override
    public R visit(ElementDeclNode node, P param) {
        visitNode(node, param);
        return null;
    }
}
