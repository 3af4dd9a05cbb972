package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Utility class for storing two states differentiated by a boolean flag. */
public class SplitStateMap implements Resolver {
  private final BasicBlock trueBlock, falseBlock;
  private final NullStateMap trueState, falseState;

  /**
   * The given state object becomes the true branch state and the false branch gets a copy, so the
   * caller's map now belongs to the true branch.
   */
  public SplitStateMap(BinaryExpr kj, NullStateMap state) {
    this.trueBlock = kj.getFirstType();
    this.falseBlock = kj.getOtherType();
    this.trueState = state;
    this.falseState = state.copyState();
  }

  @Override
  public State lookup(BasicBlock m) {
    if (m == this.trueBlock) return this.trueState;
    // Any block other than trueBlock is treated as the false branch.
    assert m == this.falseBlock;
    return this.falseState;
  }

  @Override
  public Collection<BasicBlock> lookupAll(Resolver za1, BasicBlock m) {
    if (DebugFlags.getProfileMerges()) {
      Profiler.incrementCounter("NullPtr.Merge.SplitStateMap");
      Profiler.startScope("NullPtr.Merge.SplitStateMap");
    }
    try {
      List<BasicBlock> list = new ArrayList<>(2);
      SplitStateMap bz = (SplitStateMap) za1;
      if (trueBlock != null && trueState.isCompatibleWith(bz.trueState, trueBlock))
        list.add(trueBlock);
      if (falseBlock != null && falseState.isCompatibleWith(bz.falseState, falseBlock))
        list.add(falseBlock);
      return list;
    } finally{
      if (DebugFlags.getProfileMerges()) {
        Profiler.endScope();
      }
    }
  }

  /**
   * Returns the branch state for the given flag.
   *
   * @param z the boolean flag indicating which state to return
   * @return the branch state for the given flag
   */
  public NullStateMap getBranchState(boolean z) {
    return z ? trueState : falseState;
  }

  /**
   * Renames edges from m to each branch target, skipping a missing branch.
   */
  public void propagateTo(BasicBlock m) {
    if (trueBlock != null) trueState.renameBlock(m, trueBlock);
    if (falseBlock != null) falseState.renameBlock(m, falseBlock);
  }
}
