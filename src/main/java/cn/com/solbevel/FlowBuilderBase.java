/*
 * Adapts four subclass hooks to the AnalysisCallback interface: transfer, apply, applyStore and
 * result pass straight to newSolver, processMethod, collectEmpty and newSummary. The solver made
 * for a block is the one processMethod then feeds, statement by statement. setVarSource ignores
 * its source, and createScope gives the location scope built by locationScope.
 */
package cn.com.solbevel;

import java.util.Map;

import cn.com.solbevel.util.Transformer;

/**
 * Builds the SSI form of a function for FlowAnalysis with a solver of type T per block: newSolver
 * makes it, processMethod runs the block's statements through newVisitor, collectEmpty adds the
 * stores at the exits, and newSummary gives the result R.
 */
public abstract class FlowBuilderBase<R extends KeyedSourceTable, T extends PropagationContext>
        implements AnalysisCallback<R, Location, T> {
    protected final FunDecl function;
    /**
     * Returned as it is by name().
     */
    private final String name;

    protected FlowBuilderBase(FunDecl function, String name) {
        this.function = function;
        this.name = name;
    }

    public abstract T newSolver(LoadSink<Location> sink);

    protected abstract DefinitionVisitor newVisitor(T flow);

    public abstract R newSummary(BlockStateMap<Map<Location, JoinState>> joinStates,
                                 BlockStateMap<Map<Location, ValueSlots>> valueSlots);

    /**
     * Each statement's buffered constraints are flushed after it, so the next statement sees the
     * versions it defined.
     */
    public void processMethod(T flow, BasicBlock block) {
        DefinitionVisitor visitor = newVisitor(flow);
        // Statements are visited in the block's iteration order, and one visitor serves the whole
        // block.
        for (Statement statement : block) {
            visitor.accept(statement);
            flow.flush();
        }
    }

    /**
     * The base stores nothing at the exits.
     */
    public void collectEmpty(StoreSink sink, BasicBlock block) {
    }

    @Override
    public T transfer(LoadSink<Location> sink) {
        return newSolver(sink);
    }

    @Override
    public void apply(T flow, BasicBlock block) {
        processMethod(flow, block);
    }

    @Override
    public void applyStore(StoreSink<Location> sink, BasicBlock block) {
        collectEmpty(sink, block);
    }

    @Override
    public void setVarSource(VarSource<Location> source) {
    }

    @Override
    public VarScope<Location> createScope() {
        return locationScope();
    }

    /**
     * A scope whose slot for a declared parameter's location is the parameter, the input a caller
     * passes, and for any other location (a caught exception, an out argument) the location itself.
     */
    static VarScope<Location> locationScope() {
        // A new pool is built on each call, and this transformer decides the slot for each
        // location the pool is asked about.
        return new ScopedVarPool<>(new Transformer<Location, SimpleConstraint>() {
            @Override
            public SimpleConstraint transform(Location key) {
                // A location that is not a FieldDescriptor, or one with no declaration, falls
                // through to ValueWrapper.
                VariableDeclaration variable = key instanceof FieldDescriptor ? ((FieldDescriptor) key).declaration : null;
                // The parent is checked to be a FunDecl before the cast. A variable declared in
                // that function but not among its parameters gives a negative index, and so a
                // ValueWrapper.
                return variable != null && variable.getParent() instanceof FunDecl
                        && ((FunDecl) variable.getParent()).indexOfParam(variable) >= 0 ? new LocalSlot(variable) : new ValueWrapper(key);
            }
        });
    }

    @Override
    public R result(BlockStateMap<Map<Location, JoinState>> joins, BlockStateMap<Map<Location, ValueSlots>> slots) {
        return newSummary(joins, slots);
    }

    @Override
    public String name() {
        return name;
    }
}
