/*
 * Resolves a variable's declaration through chains of temporary copies, caching each answer on the
 * declaration. Example: with t1 = t2 and t2 = x, resolving t1 caches x on x itself, then on t2,
 * then on t1.
 */
package cn.com.solbevel;

/**
 * Finds the declaration a variable stands for. A temporary whose one defining value is another
 * variable stands for that variable, followed as far as the chain goes; any other variable
 * stands for itself. The answer is kept on the declaration under canonicalDeclCache, which
 * FunDecl drops together with its other analyses.
 */
public final class CanonicalResolver {

    public static final PlainTagged<VariableDeclaration> canonicalDeclCache = new PlainTagged<>(Marker.CANONICAL_DECL);

    private CanonicalResolver() {
    }

    /** Null for a null declaration. */
    public static VariableDeclaration findCanonicalDecl(VariableDeclaration decl) {
        if (decl == null)
            return null;
        // A cached answer is returned at once, so each chain is followed only once per
        // declaration.
        VariableDeclaration canonical = decl.getObjectAttribute(canonicalDeclCache);
        if (canonical == null) {
            // Kept before the chain is followed, so that temporaries copied in a ring end here.
            decl.setObjectAttribute(canonicalDeclCache, canonical = decl);
            ProgramNode value = resolveCanonical(decl);
            // Only a variable with a declaration continues the chain; a literal, a call or any
            // other value leaves the declaration as its own answer.
            if (value instanceof VarNode && ((VarNode) value).getVarDecl() != null) {
                canonical = findCanonicalDecl(((VarNode) value).getVarDecl());
                decl.setObjectAttribute(canonicalDeclCache, canonical);
            }
        }
        return canonical;
    }

    /** The one value assigned to a temporary in its function; null for other variables. */
    public static ProgramNode resolveCanonical(VariableDeclaration decl) {
        return ExpressionNames.findDeclaringNode(decl);
    }
}
