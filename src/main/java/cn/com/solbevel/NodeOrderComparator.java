package cn.com.solbevel;

import java.util.Comparator;

/**
 * Orders function descriptors so those that fit a target first-parameter type and owner sort ahead
 * of the rest. compare casts both objects to FunctionDescriptor, so it applies only to collections
 * of descriptors.
 */
class NodeOrderComparator implements Comparator {
  private final TypeRef targetType;
  private final TypeMeta targetOwner;

  NodeOrderComparator(final TypeRef type, final TypeMeta owner) {
    this.targetType = type;
    this.targetOwner = owner;
  }

  // Descriptors whose first parameter is the target type sort first, then those owned by the target owner.
  public int compareNodes(final FunctionDescriptor a, final FunctionDescriptor b) {
    // Reference equality is used, so an equal but distinct TypeRef counts as different. Every
    // descriptor compared must have at least one parameter.
    final TypeRef firstTypeA = SpringMvcAnalyzer.getParamExprs(a).get(0);
    final TypeRef firstTypeB = SpringMvcAnalyzer.getParamExprs(b).get(0);
    if (firstTypeA == this.targetType && firstTypeB != this.targetType) {
      return -1;
    }
    if (firstTypeA != this.targetType && firstTypeB == this.targetType) {
      return 1;
    }
    // Example: if neither descriptor takes the target type first, but a is owned by the target
    // owner and b is not, the result is -1. If both tie on both tests, their natural compareTo
    // decides.
    if (a.getOwner() == this.targetOwner && b.getOwner() != this.targetOwner) {
      return -1;
    }
    if (b.getOwner() == this.targetOwner && a.getOwner() != this.targetOwner) {
      return 1;
    }
    return a.compareTo(b);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return this.compareNodes((FunctionDescriptor) o1, (FunctionDescriptor) o2);
  }
}
