/*
 * Records a summary object, keyed by storage location, for each definition and declaration it
 * visits. Each visit builds an AccessPath while collecting nested ResolvedType nodes. It then
 * visits those nodes through the superclass before registering anything, so they are visited even
 * when no path results. Definitions become AssignComplete or AssignPartial entries in
 * store.writes. Declarations become PathRead entries in store.reads. Both kinds also go to the
 * pending sink.
 */
package cn.com.solbevel;

import java.util.ArrayList;

/**
 * 定义轨道
 */
public class DefinitionTracker extends DefinitionVisitor {
    public final LoadSink<Location> pending;
    /**
     * Passed to AccessPath.ofExpressionCollecting on every visit and emptied by flushPending.
     */
    protected final ArrayList<ResolvedType> pendingEdges = new ArrayList();
    public final DefaultFlowBuilder store;

    public DefinitionTracker(DefaultFlowBuilder store, LoadSink<Location> sink) {
        this.store = store;
        this.pending = sink;
    }

    @Override
    public void visitDefinition(Expression expression, ResolvedType node) {
        AccessPath access = AccessPath.ofExpressionCollecting(expression, pendingEdges);

        // The flush runs before the null check, so collected nodes are still visited when no path
        // can be built.
        flushPending();

        if (access == null) {
            return;
        }

        registerEntry(access, expression, node);
    }

    protected void registerEntry(AccessPath access, Expression expression, ResolvedType node) {
        Location location = access.location;

        PathSegment[] path = access.path;
        AssignBase assign;

        // An empty path means the whole location is written; otherwise only the part named by the
        // path is written.
        if (path.length == 0) {
            assign = new AssignComplete(expression, node, location);
        } else {
            assign = new AssignPartial(expression, node, location, path);
        }

        // The sink gets a read wrapper of the assignment before the assignment itself, each with
        // its own summary default.
        pending.assign(location, new AssignRead(assign), SummaryStore.methodDefault);

        this.store.writes.put(expression, assign);

        pending.assign(location, assign, SummaryStore.fieldDefault);
    }

    @Override
    public void visitDeclaration(Expression expression) {
        AccessPath access = AccessPath.ofExpressionCollecting(expression, pendingEdges);

        flushPending();

        if (access == null) {
            return;
        }

        this.registerRemoval(access, expression);
    }

    protected void registerRemoval(AccessPath access, Expression node) {
        PathSegment[] path = access.path;

        PathRead set = new PathRead(path, node);

        this.store.reads.put(node, set);
        this.pending.assign(access.location, set, SummaryStore.callDefault);
    }

    private void flushPending() {
        if (!this.pendingEdges.isEmpty()) {
            // Copying and then clearing leaves pendingEdges empty while visitChild runs, so the
            // loop never iterates a list that those visits might add to.
            ArrayList<ResolvedType> edges = new ArrayList<>(this.pendingEdges);
            this.pendingEdges.clear();
            edges.forEach(node -> DefinitionTracker.super.visitChild(node));
        }
    }

    /**
     * This hook does nothing, so a function call registers no entries here.
     */
    @Override
    public void visitLeaf(FunctionCall call) {
    }
}
