/*
 * Tracks one value's nullness along a path: whether it may be null, is known non-null or has been
 * dereferenced, plus the events that led there and the edges they span. Each event updates the
 * flags and, once the value is both null and dereferenced, reports a control-flow issue through
 * the checker and clears that state. mergeFrom joins states where paths meet, with a null state
 * winning over the other.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class NullnessState implements Cloneable {
  private final NullPtrStateTracker checker;
  private final BasicBlock phiBlock;

  private PathRange edges;
  private List<Pair<NullEventKind, ResolvedType>> path = new ArrayList<>();
  private boolean nonNull = false;
  private boolean isNull = false;
  private boolean deref = false;

  public NullnessState(NullPtrStateTracker checker, BasicBlock block, boolean phi) {
    this.checker = checker;
    this.edges = new PathRange(block);
    phiBlock = phi ? block : null;
  }

  public NullnessState copy() {
    try {
      NullnessState copy = (NullnessState) super.clone();
      // clone is shallow, so the event list is copied to keep the two states apart; edges stay
      // shared.
      copy.path = new ArrayList<>(this.path);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  public void renameEdges(BasicBlock m, BasicBlock m1) {
    this.edges = this.edges.subPath(m, m1);
  }

  public void addDeref(ResolvedType kn) {
    // Only the first dereference is recorded until a report clears the flag.
    if (this.deref) return;

    this.path.add(Pair.of(NullEventKind.DEREFERENCE, kn));
    this.deref = true;

    reportIfIssue(StateEvent.DEREF);
  }

  public void addAssign(ResolvedType kn) {
    assert !this.deref : "expression should be null, but also de-refed" + kn;

    this.isNull = true;
    this.path.add(Pair.of(NullEventKind.ASSIGN, kn));

    reportIfIssue(StateEvent.ASSIGN);
  }

  public void addCompare(ResolvedType kn, boolean isNullCheck, boolean isPinned) {
    if (kn instanceof VarNode && ((VarNode) kn).isNamedVar()) {
      return;
    }

    if (isNullCheck) {
      if ((kn instanceof VarNode && ((VarNode) kn).getVarDecl().hasFunctionParent() || kn instanceof FieldAccessExpr)
          && (ExpressionNames.hasSpecialBlock(kn) || ExpressionNames.hasToStringMarker(kn))) {
        return;
      }
      // A null check marks the value as possibly null only if it is not known non-null and the
      // check is not pinned.
      if (!this.nonNull && !isPinned) {
        path.add(Pair.of(NullEventKind.COMPARE, kn));
        isNull = true;
      }
    } else {
      // A non-null outcome clears the null flag and marks the value non-null.
      isNull = false;
      nonNull = true;
    }

    reportIfIssue(StateEvent.COMPARE);
  }

  public boolean mergeFrom(NullnessState bv) {
    boolean changed = false;
    // An incoming null state replaces this one wholesale, taking its events and edges.
    if (bv.isNull && !isNull) {
      this.path = new ArrayList<>(bv.path);
      this.isNull = true;
      this.nonNull = false;
      this.deref = false;
      this.edges = bv.edges;
      changed = true;
    }
    // Non-null survives only when both sides are non-null.
    if (nonNull && !bv.nonNull) {
      nonNull = false;
      deref = false;
      changed = true;
    }

    // with identical flags, only the edges are merged and shared by both states
    if (!changed
        && deref == bv.deref
        && isNull == bv.isNull
        && nonNull == bv.nonNull) {
      this.edges = this.edges.merge(bv.edges);
      bv.edges = this.edges;
    }

    return changed;
  }

  private void reportIfIssue(StateEvent bw) {
    // once the value is both null and dereferenced, report and start over
    if (deref && isNull) {
      DerefKind bq;
      // A path that began with a null assignment counts as a store then dereference; otherwise the
      // kind follows the triggering event.
      if (path.get(0).getLeft() == NullEventKind.ASSIGN) {
        bq = DerefKind.STORE_DEREF;
      } else {
        bq = bw.check;
      }

      RuleDescriptor y = checker.contextFor(bq);
      // No report when the checker has no rule for the kind, or when the path is a null assignment
      // dereferenced under a REF unary.
      if (y != null && !isSimpleAssignDeref()) {
        ControlFlowPath br = ControlFlowPath.create(y, path, edges);
        if (br != null) {
          checker.reportControlFlow(br);

          ProjectLogger.fine("Issue created: " + this);
          ProjectLogger.fine("Path: " + edges.getHints());
        }
      }

      // Flags and events reset even when nothing was reported, so a later event starts a fresh
      // path.
      deref = false;
      isNull = false;
      path.clear();
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    NullnessState bv = (NullnessState) o;

    // Equality compares only the deref and null flags, ignoring non-null, events and edges.
    return deref == bv.deref && isNull == bv.isNull;
  }

  @Override
  public int hashCode() {
    assert false;
    return 0;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    if (isNull) builder.append("Null, ");
    if (nonNull) builder.append("Non-null, ");
    if (deref) builder.append("Deref, ");
    if (phiBlock != null) builder.append("Phi(").append(phiBlock.getId()).append("), ");

    for (Pair<NullEventKind, ResolvedType> pair : path) {
      builder
          .append(pair.getLeft())
          .append("@")
          .append(pair.getRight().getLocation().getLine())
          .append(", ");
    }
    builder.append("Edges: ").append(edges.toString()).append(", ");

    // Cuts the trailing comma and space; the edges part is always appended, so the result is never
    // empty.
    return builder.length() > 0 ? builder.substring(0, builder.length() - 2) : "<empty>";
  }

  public boolean isPhiOf(BasicBlock m) {
    if (this.phiBlock != null && this.phiBlock == m) return true;
    return false;
  }

  // null assigned, then dereferenced under a REF unary operator
  private boolean isSimpleAssignDeref() {
    if (path.size() != 2) return false;
    if (path.get(0).getLeft() != NullEventKind.ASSIGN) return false;
    if (path.get(1).getLeft() != NullEventKind.DEREFERENCE) return false;
    ResolvedType right = path.get(1).getRight();
    // Expects the dereference inside a pointer type inside a field access, optionally wrapped in
    // an array type node, beneath the unary node.
    if (!(right.getParent() instanceof PointerType)) return false;
    if (!(right.getParent().getParent() instanceof FieldAccessExpr)) return false;
    ProgramNode ks = right.getParent().getParent().getParent();
    if (ks instanceof ArrayTypeNode) ks = ks.getParent();
    if (!(ks instanceof UnaryNode)) return false;

    if (((UnaryNode) ks).getSymbol() == Operator.REF) return true;
    return false;
  }
}
