/*
 * Guarded task for one source expression. Its sources are the engine's sources for the stored
 * resolved type, and each is turned into an assignment node tied to this action. Its reference
 * location is that of the source expression.
 */
package cn.com.solbevel;

import java.util.List;

public class MethodInvocationAction extends GuardedNodeBase {
    final ConstantPropagator owner5;
    private final Expression key;
    private final ResolvedType node;

    public MethodInvocationAction(ConstantPropagator owner, Expression source, ResolvedType node, TypedBinding edge, UseContext use) {
        super(owner, edge, use);
        this.owner5 = owner;
        this.key = source;
        this.node = node;
    }

    public Expression getKey() {
        return key;
    }

    /**
     * Returns the resolved type given at construction.
     */
    public ResolvedType hasOnlyPlainEdges() {
        return node;
    }

    @Override
    protected List<PathChainNode> collect(NodeRef cell) {
        return owner5.engine.sourcesFor(node);
    }

    @Override
    protected PathChainNode transform(PathChainNode n) throws ConflictException {
        return owner5.engine.createAssignment(n, this);
    }

    @Override
    protected AbstractSourceLocation getRefType() {
        return key.getLocation();
    }

}
