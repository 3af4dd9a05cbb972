/*
 * Supplies the per-block callbacks that FlowAnalysis drives. transfer builds a collector for a
 * block, apply feeds that collector the block's statements, and result packs the joins, the slots
 * and the writes and reads maps into a SummaryStore.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the plain SSA form of a function for FlowAnalysis: a DefinitionTracker per block records
 * each assignment and each read of a location. Subclasses hand FlowAnalysis other trackers
 * through newCollector. A local starts from its entry value (LocalSlot), any other location from
 * its outer value (ValueWrapper).
 */
public class DefaultFlowBuilder implements AnalysisCallback<SummaryStore, Location, DefinitionVisitor> {
    protected final FunDecl function;
    private final String name;
    /**
     * This class adds no entries to the writes and reads maps. result passes these same map
     * objects to the SummaryStore.
     */
    public final Map<Expression, AssignBase> writes = new HashMap<>();
    public final Map<Expression, PathRead> reads = new HashMap<>();

    public DefaultFlowBuilder(FunDecl function, String name) {
        this.function = function;
        this.name = name;
    }

    /**
     * This is the override point: transfer always goes through it, so a subclass's tracker is used
     * for every block.
     */
    protected DefinitionVisitor newCollector(LoadSink<Location> sink) {
        return new DefinitionTracker(this, sink);
    }

    @Override
    public DefinitionVisitor transfer(LoadSink<Location> sink) {
        return newCollector(sink);
    }

    @Override
    public void apply(DefinitionVisitor collector, BasicBlock block) {
        // Statements go to the collector one at a time, in the block's own iteration order.
        for (Statement statement : block) {
            collector.accept(statement);
        }
    }

    /**
     * The plain builder makes no versions of its own.
     */
    @Override
    public void setVarSource(VarSource<Location> source) {
    }

    /**
     * Nothing is stored at the exits.
     */
    @Override
    public void applyStore(StoreSink<Location> sink, BasicBlock block) {
    }

    @Override
    public VarScope<Location> createScope() {
        // Variables are keyed by Location through the scope that FlowBuilderBase provides.
        return FlowBuilderBase.locationScope();
    }

    @Override
    public SummaryStore result(BlockStateMap<Map<Location, JoinState>> joins, BlockStateMap<Map<Location, ValueSlots>> slots) {
        return new SummaryStore(joins, slots, writes, reads);
    }

    @Override
    public String name() {
        return name;
    }
}
