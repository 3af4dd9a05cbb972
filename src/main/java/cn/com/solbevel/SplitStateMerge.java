/*
 * Holds the two state sets leaving a conditional branch. The given set becomes the false-branch
 * states and a pruned copy becomes the true-branch states. relinkTargets tags each set with its
 * outgoing edge of the conditional's block. lookup and selectState pick a set by target block. At
 * a join, lookupAll merges another split's sets into this one's and returns the targets whose
 * states changed.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;

class SplitStateMerge implements Resolver {

	private final BasicBlock block;
    private final BasicBlock trueTarget;
    private final BasicBlock falseTarget;
    private final StateSet trueStates;
    private final StateSet falseStates;

    public SplitStateMerge(BinaryExpr conditional, StateSet falseStates) {
        this.trueTarget = conditional.getFirstType();
        this.falseTarget = conditional.getOtherType();
        this.falseStates = falseStates;
        // The true side is a separate StateSet without the states that canSuppress; the false side
        // keeps them all.
        this.trueStates = falseStates.prunedCopy();
        this.block = conditional.getBasicBlock();
        assert block != null : "No basic block for conditional " + conditional;
    }

    public void relinkTargets() {
        // indexOf gives -1 when a target is not a successor of the block, and that side is then
        // left unrelocated.
        int trueEdge = block.getSuccs().indexOf(trueTarget);
        int falseEdge = block.getSuccs().indexOf(falseTarget);
        if (trueEdge != -1) {
            trueStates.relocate(block, trueEdge);
        }
        if (falseEdge != -1) {
            falseStates.relocate(block, falseEdge);
        }

    }

    public StateSet selectState(BasicBlock target) {
        // Any block other than trueTarget, including null, gets the false states.
        return trueTarget == target ? trueStates : falseStates;
    }

    public StateSet getTrueStates() {
        return trueStates;
    }

    public StateSet getFalseStates() {
        return falseStates;
    }

    @Override
    public Collection<BasicBlock> lookupAll(Resolver o, BasicBlock target) {
        if (DebugFlags.getProfileMerges()) {
            Profiler.incrementCounter("ControlFlow.Merge.SplitStateMap");
            Profiler.startScope("ControlFlow.Merge.SplitStateMap");
        }
        try {
            SplitStateMerge that = (SplitStateMerge) o;
            ArrayList<BasicBlock> result = new ArrayList<>();
            if (trueTarget != null && trueStates.isCompatibleWith(that.trueStates, trueTarget)) {
                result.add(trueTarget);
                assert (target.getSuccs().contains(trueTarget));
            }
            if (falseTarget != null && falseStates.isCompatibleWith(that.falseStates, falseTarget)) {
                result.add(falseTarget);
                assert (target.getSuccs().contains(falseTarget));
            }
            return result;
        } finally {
            if (DebugFlags.getProfileMerges()) {
            	Profiler.endScope();
            }
        }
    }

    @Override
    public State lookup(BasicBlock target) {
        return selectState(target);
    }

}
