/*
 * Abstract base for matchers that decide which state a branch moves to on a transition. Callers
 * use the final three-argument match, which packs its inputs into a MatchState for the subclass's
 * two-argument match. Comparable is declared, but compareTo is left to each concrete subclass.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of all matchers. toString delegates to describe, so log output shows the pattern text.
 */
public abstract class TransitionMatcher implements Comparable {


    /**
     * @return General type of node this matcher can match against
     */
    public abstract NodeKind getKind();


    /**
     * Bundles the previous state, the transition taken and the branch into a MatchState before
     * delegating to the subclass.
     */
    public final FlowState match(
        Branch branch,
        FlowState prevState,
        StateEdge transition)
    {
        // A new MatchState is built on each call. A null result from the subclass is passed
        // straight back to the caller.
        final MatchState state =
            new MatchState(prevState, transition, branch);
        return match(branch, state);
    }

    @Nullable
    protected abstract FlowState match(Branch branch, MatchState state);


    /**
     * @return Candidate events at this node. Always returns something.
     */
    @NotNull
    public abstract PersistentSet<MachineVariable> getCandidates();

    public abstract String describe();

    @Override
    public String toString() {
        return describe();
    }

}

// End TransitionMatcher.java
