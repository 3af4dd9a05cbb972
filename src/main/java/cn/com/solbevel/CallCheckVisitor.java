/*
 * Inspects method invocations and, only when enabled and the node carries a real source location,
 * decides whether the call is unbound, bound to an unknown method, or bound to a method named like
 * the translator's alias name. The children of every invocation are still visited.
 */
package cn.com.solbevel;

class CallCheckVisitor extends DefaultSyntaxNodeVisitor {

    private int unusedCount = 0;

    private boolean enabled = false;

    final TypeInferrer translator;

    public CallCheckVisitor(TypeInferrer metaInf, SyntaxCompilationUnit root, boolean enabled) {
        translator = metaInf;
        this.enabled = enabled;
    }

    @Override
    public Object visit(MethodInvocation node, Object data) {
        SourceLocation termLoc = node.getSourceInfo();
        if (enabled && termLoc != null && !(termLoc instanceof UnknownSourceLocation)) {
            boolean dirackUsed = false;
            if (node.hasBinding()) {
                MethodInfo symbol = node.getBinding(translator.symbols);
                if (symbol instanceof UnknownMethodInfo) {
                    dirackUsed = true;
                } else if (symbol.getName().equals(translator.aliasName)) {
                    dirackUsed = true;
                }
            } else {
                dirackUsed = true;
            }
        }
        node.acceptChildren(this, data);
        return null;
    }
}
