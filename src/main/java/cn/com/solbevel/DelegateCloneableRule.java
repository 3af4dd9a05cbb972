/*
 * Rejects in order: null types, unmarked types, types not implementing ICloneable, and then
 * delegate types.
 */
package cn.com.solbevel;

import java.util.regex.Pattern;

// matches types implementing System.ICloneable that do not derive from a delegate type
public class DelegateCloneableRule extends SecurityRule {
  /**
   * The optional group lets one pattern cover both System.Delegate and System.MulticastDelegate.
   */
  private final Pattern delegatePattern = Pattern.compile("System\\.(Multicast)?Delegate");

  @Override
  public boolean matchesType(TypeMeta type) {
    if (type == null) {
      return false;
    }

    if (!type.isMarkedOrNot()) {
      return false;
    }

    if (!implementsType(type, "System.ICloneable")) {
      return false;
    }
    if (implementsMatchingType(type, delegatePattern)) {
      return false;
    }

    return true;
  }

  @Override
  public String getId() {
    return "2BD3DF7B-9A75-412D-87C4-B65ED5EB92A5";
  }
}
