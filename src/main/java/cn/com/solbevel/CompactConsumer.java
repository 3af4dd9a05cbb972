/*
 * One traversal collects two things about a variable name: the last matching VarNode reached
 * before the call node, and the last matching declaration. The visitor must run over the function
 * before found, expression or reference are read. Callers prefer expression and use reference as
 * the fallback.
 */
package cn.com.solbevel;

/**
 * Finds the variable that a PHP compact() call names in the function: its last use before the
 * call, or else its declaration.
 */
class CompactConsumer extends DefaultNodeVisitor<Object, Object> {
    private final String name;
    private final FunctionCall call;
    /**
     * Stays false until the call node is reached and never resets, so later uses are ignored.
     */
    private boolean passedCall;
    private Expression expression;
    private VariableDeclaration declaration;

    CompactConsumer(String name, FunctionCall call) {
        this.name = name;
        this.call = call;
    }

    @Override
    public Object visit(FunctionCall node, Object ctx) {
        // The call is matched by identity, so an equal but distinct call node does not set the
        // flag.
        if (node == call) passedCall = true;
        return super.visit(node, ctx);
    }

    @Override
    public Object visit(VarNode node, Object ctx) {
        // Each earlier match overwrites the last, so the use nearest before the call wins.
        if (!passedCall && name.equals(node.getVarName())) expression = node;
        return super.visit(node, ctx);
    }

    @Override
    public Object visit(VariableDeclaration element, Object ctx) {
        // Not gated by the flag, so a declaration anywhere in the traversal counts, and the last
        // one visited wins.
        if (name.equals(element.getName())) declaration = element;
        return super.visit(element, ctx);
    }

    public boolean found() {
        return expression != null || declaration != null;
    }

    public Expression expression() {
        return expression;
    }

    /**
     * The declared variable's own location, for a variable with no use before the call.
     */
    public AccessPathRef reference() {
        return declaration == null ? null : new AccessPathRef(new FieldDescriptor(declaration), ElementPath.EMPTY);
    }
}
