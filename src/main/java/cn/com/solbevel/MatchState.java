/*
 * Holds one matching attempt: the state before it, the transition and branch tried, and the
 * captures the matcher makes along the way. hasAssumption and isAssumed consult both the state's
 * existing facts and bindings and the pending captures, so a matcher sees its own bindings before
 * they take effect. derive hands the captures to the state's advanceWithRule, which builds the
 * next state.
 */
package cn.com.solbevel;

import org.apache.commons.lang3.tuple.Pair;

/**
 * One attempt of a matcher at a branch: the state before it, the transition tried and the branch.
 * Nodes the matcher binds to events are collected here and applied only when the match derives
 * the next state.
 */
public class MatchState {

    private final FlowState state;
    private final StateEdge transition;
    private final Branch context;
    private final FluentArrayList<Pair<MachineVariable, WrappedNode>> captures = new FluentArrayList<>();

    public MatchState(FlowState state, StateEdge transition, Branch context) {
        this.state = state;
        this.transition = transition;
        this.context = context;
    }

    public FlowState getState() {
        return state;
    }

    public Branch getContext() {
        return context;
    }

    public FunctionControlFlowAnalyzer getTrace() {
        return state.getMachine();
    }

    /**
     * True when the branch ends the function (EndFunctionBranch).
     */
    public boolean isTerminal() {
        return context.isTerminal();
    }

    public void addAssumption(MachineVariable key, ProgramNode node) {
        // The node is wrapped here so that the contains check in hasAssumption compares the same
        // wrapped form.
        captures.add(Pair.of(key, WrappedNode.wrap(node)));
    }

    public boolean hasAssumption(MachineVariable key, ProgramNode node) {
        return state.hasFact(key, node) || captures.contains(Pair.of(key, WrappedNode.wrap(node)));
    }

    public boolean isAssumed(MachineVariable key) {
        if (state.hasBinding(key))
            return true;
        // A key counts as assumed as soon as any capture uses it, whatever node it was captured
        // with.
        for (Pair<MachineVariable, WrappedNode> capture : captures) {
            if (capture.getLeft().equals(key))
                return true;
        }
        return false;
    }

    /** The state after the transition, with the nodes bound during the match. */
    public FlowState derive(TransitionMatcher matcher, ProgramNode node, Branch branch, String desc) {
        return state.advanceWithRule(transition, captures, matcher, node, branch, desc);
    }
}
