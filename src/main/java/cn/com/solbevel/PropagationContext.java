package cn.com.solbevel;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public class PropagationContext {
    /** Alias query service. */
    protected final AliasAnalyzer solver;
    /** The values collected up to this point. */
    protected final ConstantPropagationStore store;
    final ConstantPropagator owner;

    public PropagationContext(ConstantPropagator owner, AliasAnalyzer s, ConstantPropagationStore store) {
        this.owner = owner;
        this.solver = s;
        this.store = store;
    }

    public ConstantPropagationStore getStore() {
        return store;
    }

    public final <U extends ValueSummary> ValueSummary getOrCreate(Expression base, SourceBuilder<U> ab, VarAssigner<? super U> na) {
        return getOrCreateAt(base, ElementPath.EMPTY, ab, na);
    }

    /** Return the value of 'base' at the given path, creating a new value if not present. */
    @Nullable
    public final <U extends ValueSummary> ValueSummary getOrCreateAt(Expression base, ElementPath path, SourceBuilder<U> ab, VarAssigner<? super U> na) {
        // base must be non-null. The assertion checks this only when assertions are enabled.
        assert base != null;
        AccessPathRef arg = solver.queryAlias(base, path);
        Collection<? extends GlobalValueSource> ridges = solver.collectEdges(base, path, arg);
        // When alias sources exist, the first one's reference replaces the queried one and the
        // others are ignored. Which one comes first depends on the collection's iteration order.
        if (!ridges.isEmpty()) {
            GlobalValueSource oldRegion = ridges.iterator().next();
            arg = oldRegion.getDeclaredType();
            if (arg == null) return null;
            U use = ab.build(arg);
            // The new value is stored under the reference's base, using the caller's assigner.
            store.assign(arg.base, use, na);
            return use;
        } else if(arg == null) return null;
        U use = ab.build(arg);
        store.assign(arg.base, use, na);
        return use;
    }

    /** Collect value statements for the given base in the current store. */
    public final <D extends PropagationTask> void visitAll(Expression base, NodeBuilder<D> ba) {
        visitAllAt(base, ElementPath.EMPTY, ba);
    }

    /** Collect value statements for the given base in the current store. */
    public final <D extends PropagationTask> void visitAllAt(Expression base, ElementPath path, NodeBuilder<D> ba) {
        assert base != null;
        AccessPathRef edge = solver.queryAlias(base, path);

        // The direct reference is visited before the alias edges. A null reference is skipped
        // inside visitRegion.
        visitRegion(edge, ba);

        for (TypedBinding a : solver.collectEdges(base, path, edge)) {
            visitRegion(a, ba);
        }
    }

    /**
     * Add code that uses the given region.
     */
    public final <D extends PropagationTask> void visitRegion(TypedBinding region, NodeBuilder<D> nb) {
        if (region == null) return;
        AccessPathRef sref = region.getDeclaredType();
        if (sref == null) return;

        // mark use point
        UseContext use = new UseContext(owner);
        // A fresh UseContext is stored before the task and handed to the builder, so each task
        // shares its own use point. The task is stored with a discarding assigner.
        store.assign(sref.base, use, ConstantPropagator.getUseAssigner());

        // add current computation
        PropagationTask task = nb.build(region, use);
        store.assign(sref.base, task, VarAssigner.DISCARDING);
    }


    public void flush() {
        store.flushCells();
    }

    public AliasAnalyzer getSolver() {
        return solver;
    }
}
