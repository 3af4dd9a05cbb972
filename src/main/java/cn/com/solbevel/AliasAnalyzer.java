/*
 * Answers alias queries for one function. create picks an analysis and runs it once under a
 * profiler scope and the per-function timer. If that run throws a MessageException, create falls
 * back to a no-op analysis and records the function in a shared set, so later calls skip it at
 * once. Queries resolve an expression to an access path through the function's default value
 * analyzer and append an optional field selector. They then ask the subclass for the aliased
 * locations at the enclosing statement. For interprocedural analyses they also build value-source
 * edges for forced-global classes and static fields.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Solves aliasing queries on a per-function-scope basis
 */
public abstract class AliasAnalyzer {

    protected final static int limit = 1000;

    private static final boolean enabled = true;
    private static final long perFunctionTimeout = 90;

    // functions that are too hard to analyze
    private static final Set<FunctionDescriptor> tooComplex = new VisitedSet<>();

    protected final FunctionDescriptor function;
    private final ExpressionValueAnalyzer scope;
    private final boolean interprocedural;
    protected final CallGraph graph;
    /**
     * Started by runAnalysis. Once it has fired, checkTimeout throws and create falls back to the
     * no-op analysis.
     */
    private final TimeoutFlag timer = new TimeoutFlag(perFunctionTimeout);

    @SneakyThrows
    public static AliasAnalyzer create(FunctionDescriptor fun, FunDecl tree, boolean interprocedural,
                                       AnalysisCache cache, TraceLog defenses) {
        // A function that already failed is not analyzed again by create; it gets a no-op analysis
        // without a run.
        if (!enabled || tooComplex.contains(fun)) {
            return new NopAnalysis(fun, tree, interprocedural);
        }
        AliasAnalyzer analysis;
        // constant comparison: this branch is never taken
        if ("fi".equals("fs")) {
            analysis = new FlowInsensitiveAliasAnalysis(fun, tree, interprocedural, cache, defenses);
        } else {
            analysis = new FlowSensitiveAnalysis(fun, tree, interprocedural);
        }


        try (ScopedTimer ignored = Profiler.startScope("AliasAnalyzer." + analysis.getName())) {
            analysis.runAnalysis(tree);
        } catch (MessageException ex) {
            analysis = new NopAnalysis(fun, tree, interprocedural);
            tooComplex.add(fun);
            ProjectLogger.severe("Function " + fun.getQualifiedName() + " is too complex for alias analysis and will be skipped (" + ex.getMessageText() + ").");
        }
        return analysis;
    }

    protected AliasAnalyzer(FunctionDescriptor fun, FunDecl tree, boolean interprocedural) {
        this.function = fun;
        this.scope = tree.getDefaultAnalyzer();
        this.interprocedural = interprocedural;

        this.graph = AnalysisEngine.getInstance().getWorkQueue();
    }

    protected abstract @NotNull String getName();

    /**
     * Returns null when the expression resolves to no path, and the collect methods then return
     * empty lists.
     */
    public @Nullable AccessPathRef queryAlias(Expression source, ElementPath fieldSelector) {
        return withCondition(DataFlowSolver.resolvePath(source, scope), fieldSelector);
    }

    public @Nullable AccessPathRef queryAlias(Expression source) {
        return queryAlias(source, ElementPath.EMPTY);
    }

    public List<AliasedLoc> getAliasLocs(Expression source, ElementPath fieldSelector) {
        AccessPathRef parent = queryAlias(source, fieldSelector);
        return collectAliasLocs(source, fieldSelector, parent);

    }

    @SneakyThrows
    public List<AliasedLoc> collectAliasLocs(Expression source, ElementPath fieldSelector, AccessPathRef parent) {
        if (parent == null) {
            return Collections.emptyList();
        }
        try (ScopedTimer ignored = Profiler.startScope("AliasAnalyzer.getAliasLocs")) {
            // holds both the alias edges and the aliased locations
            List result = new ArrayList<>(4);
            result.addAll(collectEdges(source, fieldSelector, parent));
            result.addAll(computeAliasLocs(source.getEnclosingStatement(), parent));
            return result;
        }
    }

    protected abstract @NotNull PersistentSet<AliasedLoc> computeAliasLocs(Statement location, AccessPathRef aliasedBase);


    public List<GlobalValueSource<? extends Rule>> getAliasEdges(Expression source) {
        return getEdges(source, ElementPath.EMPTY);
    }

    public List<GlobalValueSource<? extends Rule>> getEdges(Expression source, ElementPath fieldSelector) {
        AccessPathRef parent = queryAlias(source, fieldSelector);
        return collectEdges(source, fieldSelector, parent);
    }

    /**
     * Builds at most two edges, and none unless interprocedural. The first is a call edge when
     * source has a delegating type to a class with a forced global unit. The second is a backward
     * edge when source resolves, over static fields only, to a global node whose scope is a
     * ForcedGlobalFieldMeta.
     */
    public List<GlobalValueSource<? extends Rule>> collectEdges(Expression source, ElementPath fieldSelector, AccessPathRef parent) {
        if (parent == null) {
            return Collections.emptyList();
        }

        List<GlobalValueSource<? extends Rule>> result = new ArrayList<>(2);
        if (interprocedural) {
            BuValueSource fEdge = makeCallEdge(source, fieldSelector, parent);
            if (fEdge != null) {
                result.add(fEdge);
            }
            AccessPathRef fGlobalParent = withCondition(DataFlowSolver.resolvePath(source, scope, GlobalPredicate.staticFieldsOnly), fieldSelector);
            if (fGlobalParent != null && fGlobalParent.base instanceof GlobalNode) {
                // Shadows the scope field; it holds the global node's class descriptor.
                ClassDescriptor scope = fGlobalParent.base.getScope();
                if (scope instanceof ForcedGlobalFieldMeta) {
                    result.add(new BwValueSource(fGlobalParent, parent, ((ForcedGlobalFieldMeta) scope).getRule()));
                }
            }
        }
        return result;
    }

    /**
     * Returns parent as is when parent is null, or when the selector is null or the EMPTY instance
     * (an identity test). Otherwise it keeps the same base and appends the selector, e.g. path .f
     * plus selector .g gives .f.g.
     */
    protected static @Nullable AccessPathRef withCondition(AccessPathRef parent, ElementPath fieldSelector) {
        if (parent == null || fieldSelector == null || fieldSelector == ElementPath.EMPTY) {
            return parent;
        }
        return new AccessPathRef(parent.base, ElementPath.concat(parent.path, fieldSelector));
    }

    protected static @Nullable AccessPathRef withElement(AccessPathRef parent, PathElement element) {
        if (parent == null || element == null) {
            return parent;
        }
        return new AccessPathRef(parent.base, ElementPath.append(parent.path, element));
    }

    /**
     * Builds an edge from the class's unit, with fSet as its path, to parent, carrying the forced
     * global's rule. Returns null for any other type.
     */
    private static BuValueSource makeCallEdge(Expression source, ElementPath fSet, AccessPathRef parent) {
        TypeRef fEffType = source.getResolvedType();
        if (!(fEffType instanceof DelegatingType)) {
            return null;
        }
        TypeRef fEffType2 = ((DelegatingType) fEffType).getTarget();
        if (!(fEffType2 instanceof ClassType)) {
            return null;
        }

        TypeMeta clazz = ((ClassType) fEffType2).getDefinition();
        SingletonDescriptor globalUnit = clazz.getForcedGlobal();
        if (globalUnit == null) {
            return null;
        }
        UnitDescriptor base = new UnitDescriptor(clazz);
        return new BuValueSource(
                new AccessPathRef(base, fSet),
                parent, globalUnit.getRule()
        );
    }

    /**
     * startWithFlag(true) runs in finally, so it follows analyze even when analyze throws the
     * timeout.
     */
    private void runAnalysis(FunDecl tree) {
        timer.start();
        try {
            analyze(tree);
        } finally {
            timer.startWithFlag(true);
        }
    }

    protected abstract void analyze(FunDecl tree);

    /**
     * SneakyThrows lets MessageException pass without a throws clause, and create catches it.
     */
    @SneakyThrows
    protected void checkTimeout() {
        if (timer.isFired()) {
            throw new MessageException("per function time");
        }
    }

    /**
     * A selector is trackable only if it has no cycle and its cost is at most maxFieldDepth, where
     * 0 or less counts as 1. Wildcard truncation under the indirection and array limits must also
     * return the same object by identity; a truncated copy means the selector goes past those
     * limits.
     */
    protected static boolean isTrackable(@NotNull ElementPath fieldSelector, @NotNull AccessPathLimits limits) {
        if (fieldSelector.hasCycle()) {
            return false;
        }

        int maxFieldDepth = Math.max(limits.maxFieldDepth, 1);

        if (fieldSelector.cost() > maxFieldDepth) {
            return false;
        }
        if (ElementPath.truncateWildcards(fieldSelector, limits.maxIndirectionLevel, limits.allowArrayIndices) != fieldSelector) {
            return false;
        }
        return true;
    }

}
