/*
 * Per-block dataflow state that maps numbered variables to nullness states for the null-pointer
 * checker. Dereference, null assignment and comparison events go to the state at the expression's
 * number, which is created on first use. When two states meet at a block, each phi result gets a
 * fresh state merged from the incoming values of both sides, then the rest merge through the value
 * list. setBlock must be called on entering a block, because phi merging reads the current block
 * and the visited set it resets.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class NullStateMap implements State, Serializable {
  private static final boolean DEBUG = false;

  private final NullPtrStateTracker checker;
  private final VariableNumbering indexer;
  private BasicBlock currentBlock;
  private ValueList states = new ValueList();
  /**
   * Phi results already merged in the current block; starts as a shared empty set and is replaced
   * by a real set on first add.
   */
  private transient Set<SsaVariable> visited = Collections.emptySet();

  public NullStateMap(NullPtrStateTracker checker, VariableNumbering indexer) {
    this.checker = checker;
    this.indexer = indexer;
  }

  @Override
  public boolean isCompatibleWith(State z, BasicBlock m) {
    NullStateMap other = (NullStateMap) z;
    boolean changed = false;
    // Both states must share one numbering, so the same index names the same variable.
    assert this.indexer == other.indexer;
    if (m != null) {
      for (PhiNode b : m.getPhis()) {
        changed |= mergeEdge(b, other);
      }
    }

    // A non-short-circuit or, so the value list merge runs even when a phi has already changed.
    return changed | this.states.mergeFrom(other.states, m);
  }

  private boolean mergeEdge(PhiNode b, NullStateMap by) {
    SsaVariable j = b.getResult();
    Integer integer = indexOf(j);
    if (integer == null) return false;
    // Two states at the same block are not merged through this phi.
    if (this.currentBlock == by.currentBlock) return false;
    boolean z = false;
    Set<Integer> set = new HashSet<>();
    Set<Integer> set1 = new HashSet<>();
    for (SsaVariable j1 : b.getIncomingKeys()) {
      if (this.visited.contains(j)) {
        Integer integer1 = indexOf(j);
        if (integer1 != null) set.add(integer1);
      } else {
        if (this.currentBlock != null && b.hasIncoming(j1, this.currentBlock)) {
          Integer integer1 = indexOf(j1);
          if (integer1 != null) set.add(integer1);
        }
      }
      if (by.currentBlock != null && b.hasIncoming(j1, by.currentBlock)) {
        Integer integer1 = by.indexOf(j1);
        if (integer1 == null) continue;
        set1.add(integer1);
      }
    }
    // The shared empty set cannot take additions, so a new set is created first.
    if (this.visited.isEmpty()) this.visited = new HashSet<>();
    this.visited.add(j);

    NullnessState bv = new NullnessState(checker, b.getMethod(), true);

    for (Integer integer1 : set) {
      NullnessState bv1 = this.states.valueAt(integer1);
      if (bv1 != null) bv.mergeFrom(bv1);
    }
    for (Integer integer1 : set1) {
      NullnessState bv1 = by.states.valueAt(integer1);
      if (bv1 != null) bv.mergeFrom(bv1);
    }
    NullnessState bv1 = this.states.setValueAt(integer, bv);
    // A change is reported when the index held no state or the old one differs in its deref or
    // null flag.
    if (bv1 == null || !bv1.equals(bv)) z = true;
    return z;
  }

  public NullStateMap copyState() {
    NullStateMap by = new NullStateMap(checker, indexer);
    by.currentBlock = currentBlock;
    by.states = this.states.copy();
    return by;
  }

  public void setBlock(BasicBlock e) {
    currentBlock = e;
    visited = Collections.emptySet();
  }

  public void markDeref(ResolvedType kn) {
    NullnessState bv = stateFor(kn);
    if (bv != null) bv.addDeref(kn);
  }

  public void markAssign(ResolvedType kn) {
    NullnessState bv = stateFor(kn);
    if (bv != null) bv.addAssign(kn);
  }

  public void markCompare(ResolvedType kn, boolean isNullCheck, boolean isPinned) {
    NullnessState bv = stateFor(kn);
    if (bv != null) bv.addCompare(kn, isNullCheck, isPinned);
  }

  private Integer indexOfExpr(ResolvedType kn) {
    return this.indexer.findNumber(kn);
  }

  private Integer indexOf(SsaVariable j) {
    return this.indexer.numberOf(j);
  }

  private NullnessState stateFor(ResolvedType kn) {
    Integer integer = indexOfExpr(kn);
    if (integer == null) return null;
    NullnessState bv = states.valueAt(integer);
    if (bv == null) {
      // New states take the current block as their edge range and are not phi states.
      bv = new NullnessState(checker, currentBlock, false);
      states.setValueAt(integer, bv);
    }
    return bv;
  }

  @Override
  public String toString() {
    return states.toString();
  }

  public void renameBlock(BasicBlock m, BasicBlock m1) {
    for (NullnessState bv : states) {
      if (bv != null) bv.renameEdges(m, m1);
    }
  }

  public boolean isTracked(ResolvedType kn) {
    if (indexOfExpr(kn) != null) return true;
    else return false;
  }

  @Override
  public State copy() {
    return copyState();
  }
}
