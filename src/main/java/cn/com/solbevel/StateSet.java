/*
 * Tracks the flow states of every applicable machine at one point in a function, for the
 * FunctionControlFlowAnalyzer that owns it. The constructor seeds start branches from each machine
 * whose guards accept the function. processScope steps every state through an input, reporting
 * blocked error states and restarting machines that are not sealed. isCompatibleWith merges
 * another set in place at a join, and relocate, transformTo and prunedCopy build replacement
 * lists. Equal states are merged through IndexedStateList, so the list holds one slot per distinct
 * state.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class StateSet implements State, Cloneable {

    public static final boolean DEBUG_CHECKS = true;

    /**
     * Together these trigger deduplication in isCompatibleWith: more than 256 added states and
     * more than 0.8 times the incoming count. Example: 330 added out of 400 incoming passes (330 >
     * 320), but 330 out of 500 does not (330 < 400).
     */
    private static final int MAX_SPAWN = 256;
    private static final double MERGE_RATIO = 0.8;

    /**
     * The owning function analyzer, used for logging, for the current function and for reporting
     * findings.
     */
    private final FunctionControlFlowAnalyzer machine;

    private List<FlowState> states;

    /**
     * Set by enterBlock and used as the position of restarted branches in applyState; it is null
     * until enterBlock runs.
     */
    private BasicBlock currentBlock;

    /**
     * Each machine whose guards pass adds a start branch at the basic block taken from fun's
     * return type and, when allBranchTypes is set, all of its branches; equal states merge instead
     * of repeating.
     */
    public StateSet(FunctionControlFlowAnalyzer controlAnalyzer, List<Machine> machines, FunDecl fun, boolean allBranchTypes) {
        this(controlAnalyzer, null);

        FunctionDescriptor fd = controlAnalyzer.getFunction();
        IndexedStateList list = new IndexedStateList();
        for (Machine machine : machines) {
            if (machine.passesGuards(fd)) {
            	list.add(machine.createBranch(controlAnalyzer, fun.getReturnType().getBasicBlock()));
                if (allBranchTypes) {
                	machine.getBranches(controlAnalyzer).forEach(fs -> list.add(fs));
                }
            }
        }
        this.states = list.getStates();
    }

    private StateSet(FunctionControlFlowAnalyzer machine, List<FlowState> states) {
        this.machine = machine;
        this.states = states;
    }

    @Override
    public String toString() {
        return states.toString();
    }

    /**
     * Every successor goes into a fresh IndexedStateList, so successors that are equal across
     * states merge, and the result replaces the current list.
     */
    public void processScope(Branch input) {
        machine.logAt(DebugFlag.PRINT_SS_INPUT, "StateSet process " + input + "\n", AnsiColor.YS);
        IndexedStateList nextStateList = new IndexedStateList();
        for (FlowState current : states) {
            Machine machine = current.getScopeInfo();

            if (DebugFlags.getProfileStates()) {
                Profiler.startScope("CFA." + machine.getName());
                Profiler.incrementCounter("CFA." + machine.getName());
            }
            try {
                final FluentList<FlowState> nextList = current.step(input);
                // a sealed machine keeps its final state while some successor is not final
                if (machine.isSealed() && current.isFinal()) {
                    if (anyNonFinal(nextList)) {
                        nextStateList.add(current);
                    }
                }
                nextList.forEach(next -> {
                    applyState(machine, next, nextStateList);
                });
            } finally {
                if (DebugFlags.getProfileStates()) {
                	Profiler.endScope();
                }
            }
        }
        // Only growth is counted; a shrinking set adds nothing.
        if (nextStateList.size() > states.size()) {
        	Profiler.addToCounter("ControlFlow.spawningBindingMaps", nextStateList.size() - states.size());
        }
        this.states = nextStateList.getStates();
    }

    private static boolean anyNonFinal(@NotNull FluentList<FlowState> nextList) {
        for (FlowState state : nextList) {
            if (!state.isFinal()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An unsuppressed error state is reported if blocked and otherwise propagated with no control
     * statement. A blocked error state, suppressed or not, is then dropped, and a new branch at
     * currentBlock replaces it unless the machine is sealed. Any other state is kept unless it is
     * blocked and has no transitions.
     */
    private void applyState(Machine machine, FlowState next, IndexedStateList states) {
        if (next.getState().isError() && !next.isSuppressed()) {
            if (next.isBlocked()) {
                this.machine.reportVulnerability(machine.getRule(), next.getStateMachine());
            } else {
                next = next.propagate(this.machine.getFunction(), null);
            }
        }
        if (next.getState().isError() && next.isBlocked()) {
            // blocked in an error state: restart the machine unless it is sealed
            if (!machine.isSealed()) {
                states.add(machine.createBranch(this.machine, currentBlock));
            }
        } else if (!next.getState().hasNoTransitions() || !next.isBlocked()) {
            states.add(next);
        }
    }

    @NotNull
    public PersistentSet<VariableDeclaration> collectIssues() {
        PersistentSet<VariableDeclaration> all = PersistentSet.empty();
        for (FlowState stateInfo : this.states) {
        	PersistentSet<VariableDeclaration> fields = stateInfo.collectLocals();
            all = all.plusAll(fields);
        }
        return all;
    }

    public void relocate(BasicBlock block, int edge) {
    	// The states stay untouched when processNode rejects the function, as in mode NONE or for
    	// a JSP function under NOJSP.
    	if(!ControlFlowAnalyzer.processNode(machine.getFunction())) {return;}
        List<FlowState> relocated = new ArrayList<>(this.states.size());
        for (FlowState machine : this.states) {
            relocated.add(machine.withTrace(block, edge));
        }
        this.states = relocated;
    }

    public void enterBlock(BasicBlock block) {
        machine.logAt(DebugFlag.PRINT_BB_ENTRY, "Visiting " + block + " stateset is " + toString(), AnsiColor.MS);
        currentBlock = block;
    }

    /**
     * Builds a new list that omits states that canSuppress; the kept FlowState objects are shared
     * with this set.
     */
    public StateSet prunedCopy() {
        List<FlowState> copy = new ArrayList<>(this.states.size());
        for (FlowState info : this.states) {
            if (info.canSuppress()) {
                continue;
            }
            copy.add(info);
        }
        return new StateSet(machine, copy);
    }

    @Override
    public boolean isCompatibleWith(State s, BasicBlock join) {
        if (DebugFlags.getTrackStates()) {
            Profiler.incrementCounter("ControlFlow.StateSet.mergeState");
        }
        List<FlowState> stateList = ((StateSet) s).states;
        int n = stateList.size();
        int added = 0;
        boolean mustMerge = false;
        IndexedStateList index = new IndexedStateList(states);
        for (FlowState elem : stateList) {
            if (index.add(elem)) {
                mustMerge = true;
                added++;
            }
        }
        // a merge that grew the set a lot triggers deduplication
        if (added > MAX_SPAWN && added > n * MERGE_RATIO) {
            FlowState.dedupe(states);
        }
        return mustMerge;
    }

    public void transformTo(FunctionDescriptor target, TerminalStatement controlStatement) {
        // For these two descriptor kinds the states are left as they are.
        if (target instanceof IntTypeSymbol || target instanceof NamedFunction) {
            return;
        }
        List<FlowState> copy = new ArrayList<>(this.states.size());
        for (FlowState machine : this.states) {
            copy.add(machine.propagate(target, controlStatement));
        }
        this.states = copy;
    }

    @Override
    public State copy() {
        return prunedCopy();
    }
}
