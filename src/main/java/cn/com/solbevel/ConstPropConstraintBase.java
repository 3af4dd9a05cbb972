package cn.com.solbevel;

import java.util.HashMap;
import java.util.Map;

public abstract class ConstPropConstraintBase<R extends KeyedSourceTable, T extends PropagationContext> extends FlowBuilderBase<R, T> {
    protected ConstPropConstraintBase(FunDecl fun, String name, AnalysisCache cache, TraceLog env) {
        super(fun, name);
        // The solver is built once per function, from its descriptor, and is queried later through
        // getSolver.
        solver = AliasAnalyzer.create(fun.resolveFunMeta(), fun, true, cache, env);
        slots = new HashMap<Expression, ValueSummary>();
    }

    /** The alias analyzer, available for querying the solution. */
    private final AliasAnalyzer solver;

    public AliasAnalyzer getSolver() {
        return solver;
    }

    /** Storage of known values. */
    protected final Map<Expression, ValueSummary> slots;

    /** Store a given value for later assignment. */
    public void recordValue(Expression base, ValueSummary cell) {
        // Null base or cell is ignored silently. A second value for an equal base replaces the
        // first.
        if(base == null || cell == null) return;
        slots.put(base, cell);
    }
}
