/*
 * Acts as a NodeTransformer over path chains. Each node passed in is wrapped in a PathEdge with a
 * new pattern node at defExpr's location, built from the owner analyzer's tracker, method and
 * filter.
 */
package cn.com.solbevel;

/**
 * Marks each path as written with a terminator at defExpr: a step carrying the termination tags
 * is put at the end of the path.
 */
class TerminatorPathWrapper extends NodeTransformer {
    private final FunctionTaintAnalyzer owner;
    private final SignedSet deps;
    private final Expression defExpr;

    TerminatorPathWrapper(FunctionTaintAnalyzer owner, SignedSet deps, Expression defExpr) {
        this.owner = owner;
        this.deps = deps;
        this.defExpr = defExpr;
    }

    @Override
    public PathChainNode transform(PathChainNode node) {
        // A new pattern node is created for every transformed node, so no two paths share one.
        return new PathEdge(owner.filter, node,
                owner.tracker.createPatternNode(owner.method, defExpr.getLocation(), deps));
    }
}
