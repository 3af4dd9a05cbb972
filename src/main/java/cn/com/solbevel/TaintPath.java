/*
 * Base for a taint path backed by an ElementList; subclasses supply its depth and how a TaintModel
 * visits it. Two paths of the same class are equal when their lists have equal combined type and
 * product, and ordering delegates to ElementList.compareLists.
 */
package cn.com.solbevel;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TaintPath implements SerializableMarker, Comparable {
  protected static final boolean flag = false;

  /**
   * Captures the taint set, including both the description of what it covers and
   * the source of that taint.
   */
  protected final ElementList taintSet;

  /**
   * Default ctor for taint path.
   */
  public TaintPath(ElementList taints) {
    // A null list is rejected; the list passed in is trimmed in place and kept as is.
    if (taints == null) {
      throw new NullPointerException();
    }
    taintSet = taints;
    taints.trimToSize();
  }

  public abstract int depth();

  @Nullable
  public abstract TaintNode accept(TaintModel planner);

  public ElementList getTaintSet() {
    return taintSet;
  }

  public RuleSetFilter getSource() {
    ElementList elementList = this.getTaintSet();
    // The source is the target of the list's last element; an empty list gives null.
    return !elementList.isEmpty() ? elementList.last().getTarget() : null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      TaintPath path = (TaintPath)o;
      // Unlike ==, Float.compare treats NaN as equal to NaN and treats 0.0 as different from -0.0.
      if (this.taintSet.getCombinedType().equals(path.taintSet.getCombinedType())
          && Float.compare(this.taintSet.getProduct(), path.taintSet.getProduct()) == 0) {
        return true;
      }

      return false;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    int hash = this.taintSet.getCombinedType().hashCode();
    float prob = this.taintSet.getProduct();
    // A zero product contributes 0 to the hash.
    hash = 31 * hash + (prob != 0.0F ? Float.floatToIntBits(prob) : 0);
    return hash;
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    return stringBuilder.append(this.taintSet.toString()).append(" depth ").append(this.depth()).toString();
  }

  public int compareWith(@NotNull TaintPath path) {
    return taintSet.compareLists(path.taintSet);
  }

  @Nullable
  protected final ListElement getFirstFrame() {
    try {
      // An empty list makes first() throw NoSuchElementException, which is returned here as null.
      return taintSet.first();
    } catch (NoSuchElementException exception) {
      return null;
    }
  }

  @Override
  public int compareTo(Object path) {
    // An argument that is not a TaintPath fails the cast with ClassCastException.
    return this.compareWith((TaintPath)path);
  }
}
