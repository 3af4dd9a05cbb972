/*
 * Holds a taint node together with a receiver label and an optional annotation. toString prints
 * the label, followed by " : " and the annotation when one is present.
 */
package cn.com.solbevel;

public class TypedValue {
  private final TaintNode value;
  private final ReceiverRef label;
  private final AliasedLoc annotation;

  public TypedValue(TaintNode value, ReceiverRef label, AliasedLoc annotation) {
    this.value = value;
    this.label = label;
    this.annotation = annotation;
  }

  public ReceiverRef getLabel() {
    return label;
  }

  public AliasedLoc getAnnotation() {
    return annotation;
  }

  public TaintNode getValue() {
    return value;
  }

  @Override
  public String toString() {
    // The label must be non-null here, unlike the annotation.
    String s = label.toString();
    if (annotation != null) {
      s += " : " + annotation.toString();
    }
    return s;
  }
}
