/*
 * Keeps wrapped program nodes in a persistent set behind an immutable API. add, remove and
 * contains first normalize the pointer, so a REF of a BinaryNode and that node's left side act as
 * one element. Each operation returns an existing instance when its result equals it, and equality
 * and hashing are handed to the inner set.
 */
package cn.com.solbevel;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable set of wrapped nodes. Operations that change nothing return an existing instance, so
 * callers can detect "no change" by identity.
 */
public class BoundNodeSet implements Iterable<WrappedNode> {
  /**
   * Always the same shared instance, so every empty set obtained here is identical.
   */
  public static BoundNodeSet empty() {
    return EMPTY;
  }

  private BoundNodeSet() {
    this.elements = PersistentSet.empty();
  }

  private BoundNodeSet(@NotNull PersistentSet<WrappedNode> elements) {
    this.elements = elements;
  }

  @Override
  public Iterator<WrappedNode> iterator() {
    return elements.iterator();
  }

  public boolean isEmpty() {
    return this.elements.isEmpty();
  }

  public boolean contains(@NotNull WrappedNode pointer) {
    // Lookups normalize exactly as add and remove do, so a REF of a BinaryNode finds its stored
    // left side.
    WrappedNode normalized = normalize(pointer);
    return this.elements.contains(normalized);
  }

  @NotNull
  public BoundNodeSet add(@NotNull WrappedNode pointer) {
    PersistentSet<WrappedNode> a = this.elements.plus(normalize(pointer));
    // The persistent list returns itself when unchanged, and then so does this set.
    if (a != this.elements) {
      return new BoundNodeSet(a);
    }
    return this;
  }

  @NotNull
  public BoundNodeSet remove(@NotNull WrappedNode pointer) {
    PersistentSet<WrappedNode> a = this.elements.minus(normalize(pointer));
    // An inner set identical to the old one returns this instance; otherwise a new wrapper is
    // made.
    if (a != this.elements) {
      return new BoundNodeSet(a);
    }
    return this;
  }

  @NotNull
  public BoundNodeSet intersect(@NotNull BoundNodeSet q) {
    PersistentSet<WrappedNode> a = this.elements.intersect(q.elements);
    // Reuses whichever operand already equals the result instead of allocating a new set. union
    // does the same.
    if (a.equals(this.elements)) {
      return this;
    }
    if (a.equals(q.elements)) {
      return q;
    }
    return new BoundNodeSet(a);
  }

  @NotNull
  public BoundNodeSet union(@NotNull BoundNodeSet q) {
    // Union and intersect take the other set's elements as stored, without normalizing them again.
    PersistentSet<WrappedNode> a = this.elements.union(q.elements);
    if (a.equals(this.elements)) {
      return this;
    }
    if (a.equals(q.elements)) {
      return q;
    }
    return new BoundNodeSet(a);
  }

  @NotNull
  private WrappedNode normalize(@NotNull WrappedNode pointer) {
    // A REF whose operand is a BinaryNode is stored as the wrapper of that BinaryNode's left side.
    // Every other pointer is kept as given.
    ProgramNode n = pointer.node();
    if (n instanceof UnaryNode && ((UnaryNode) n).getSymbol() == Operator.REF) {
      ResolvedType r = ((UnaryNode) n).getOperand();
      if (r instanceof BinaryNode) {
        BinaryNode i = (BinaryNode) r;
        // For example, a REF whose operand is a BinaryNode with left side L is stored as
        // WrappedNode.wrap(L), not as the REF itself.
        return WrappedNode.wrap(i.getLeft());
      }
    }
    return pointer;
  }

  @Override
  public int hashCode() {
    return this.elements.hashCode();
  }

  @Override
  public boolean equals(@NotNull Object obj) {
    // Compares the inner sets, matching hashCode, which also comes from the inner set.
    if (this == obj) {
      return true;
    } else if (!(obj instanceof BoundNodeSet)
            || !this.elements.equals(((BoundNodeSet) obj).elements)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return this.elements.toString();
  }

  /**
   * Built with the no-argument constructor, the only place that constructor is used.
   */
  private static final BoundNodeSet EMPTY = new BoundNodeSet();
  private final PersistentSet<WrappedNode> elements;
}
