/*
 * Reason that pairs a rule with a LabelBinding. Instances go through a shared interning cache,
 * also after deserialization, so equal reasons resolve to one object. Equality, hashing and
 * ordering extend those of the base Reason with the label.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Captures the reason with a rule and a label.
 */
public class LabelReason<R extends LoadedRule> extends Reason<R> {
  /**
   * Whether to record the rule only and drop the individual label.
   */
  private static final boolean flag = false;

  /**
   * Reuses existing instances.
   */
  private static final Interner<LabelReason<? extends LoadedRule>> cache = new Interner();

  private final LabelBinding label;

  /**
   * Because flag is false, each call builds a LabelReason and returns whatever the cache interns
   * for it.
   */
  public static <R extends LoadedRule> Reason<R> of(R rule, LabelBinding label) {
    return (Reason<R>)(flag ? RuleReason.of(rule) : (Reason)cache.intern(
        new LabelReason((LoadedRule) rule, label)));
  }

  private LabelReason(R rule, LabelBinding label) {
    super(rule);
    // The label must be present because equals, hashCode, compareReasons and toString all
    // dereference it.
    if (label == null) {
      throw new NullPointerException("Label reason with no label");
    } else {
      this.label = label;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      if (!super.equals(o)) {
        return false;
      } else {
        LabelReason<?> reason = (LabelReason)o;
        return this.label.equals(reason.label);
      }
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + this.label.hashCode();
  }

  @Override
  public int compareReasons(@NotNull Reason<?> reason) {
    if (this == reason) {
      return 0;
    } else {
      int comp;
      if ((comp = super.compareReasons(reason)) != 0) {
        return comp;
      } else {
        LabelReason<?> labelReason = (LabelReason)reason;
        // Reached only when the base comparison ties; the argument is then cast to LabelReason and
        // the two are ordered by label.
        return (comp = CompareUtils.compare(this.label, labelReason.label, 1)) != 0 ? comp : 0;
      }
    }
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    return stringBuilder.append("Label ").append(this.label.getName()).toString();
  }

  /**
   * Serialization hook: a deserialized copy is swapped for the interned instance.
   */
  private Object readResolve() {
    return cache.intern(this);
  }
}
