/*
 * Bundles the per-block join and value-slot maps passed to ResultMaps with two expression-indexed
 * maps, one for writes and one for reads. Each static assigner is a callback that stores the
 * NodeRef it receives in the matching field and is identified by name().
 */
package cn.com.solbevel;

import java.util.Map;

/**
 * The SSA form of a function as FlowAnalysis leaves it: the joins and value slots per block, the
 * assignment each assigned expression makes, and the read each read expression makes. The three
 * assigners bind each of these to its version while FlowAnalysis walks the blocks.
 */
public class SummaryStore extends ResultMaps<Location> {

    /** Gives an assignment the version it overwrites: the one its read sees. */
    public static final VarAssigner<AssignRead> methodDefault = new VarAssigner<AssignRead>() {
        @Override
        public void assign(AssignRead read, NodeRef ref) {
            // Sets the previous version on the assignment that the read holds, not on the read
            // itself.
            read.assign.previous = ref;
        }

        @Override
        public String name() {
            return "VarAssigner_AssignRead";
        }
    };

    /** Gives an assignment the version it defines. */
    public static final VarAssigner<AssignBase> fieldDefault = new VarAssigner<AssignBase>() {
        @Override
        public void assign(AssignBase assign, NodeRef ref) {
            // Overwrites any target set earlier for the same assignment.
            assign.target = ref;
        }

        @Override
        public String name() {
            return "VarAssigner_Assign";
        }
    };

    /** Gives a read the version it reads. */
    public static final VarAssigner<PathRead> callDefault = new VarAssigner<PathRead>() {
        @Override
        public void assign(PathRead read, NodeRef ref) {
            read.value = ref;
        }

        @Override
        public String name() {
            return "VarAssigner_Read";
        }
    };

    public final Map<Expression, AssignBase> writes;
    public final Map<Expression, PathRead> callSummaries;

    public SummaryStore(BlockStateMap<Map<Location, JoinState>> joins, BlockStateMap<Map<Location, ValueSlots>> results,
                        Map<Expression, AssignBase> writes, Map<Expression, PathRead> callSummaries) {
        super(joins, results);
        // The given maps are kept as they are, not copied, so later changes by the caller show
        // through.
        this.writes = writes;
        this.callSummaries = callSummaries;
    }
}
