/*
 * A path check that holds when a call matcher, built from two compiled string matchers, accepts
 * either the expression's resolved type metadata or the metadata of any of its receiver types. The
 * two matchers are compiled once in the constructor and also drive equality, hashing and ordering.
 */
package cn.com.solbevel;

import java.util.List;

import cn.com.solbevel.util.CompareUtils;

import org.jetbrains.annotations.NotNull;

public class NodeRangeFilter extends PathCheck {
  NodeRangeFilter(final String path, PatternValueConstraint prevNodes, PatternValueConstraint prev2Nodes) {
    super(path);
    first = RulePatterns.compileSpec(prevNodes);
    second = RulePatterns.compileSpec(prev2Nodes);
  }

  @Override protected Condition<TagSet> evaluateNode(final Expression dataObject) {
    // Built fresh on each evaluation from the two stored matchers.
    CallMatcher callMatcher = new CallMatcher(first, second);
    // Check type of dataObject
    TypeRef typeRef = dataObject.getResolvedType();
    // The resolved type is tried first. A match there skips the receiver scan.
    if (typeRef != null && typeRef.getTypeMeta() != null && callMatcher.matches(typeRef.getTypeMeta()))
      return ConstantNodes.ALWAYS;

    // Check receiver types
    List<ReceiverType> receiverTypes = dataObject.collectItems();
    // A null receiver list falls through to NEVER.
    if (receiverTypes != null) {
      boolean matched = false;
      for (ReceiverType receiverType : receiverTypes) {
        if (callMatcher.matches(receiverType.getTypeMeta())) {
          matched = true;
          break;
        }
      }
      if (matched)
        return ConstantNodes.ALWAYS;
    }

    return ConstantNodes.NEVER;
  }

  //region equality
  @Override public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof NodeRangeFilter)) return false;

    NodeRangeFilter range = (NodeRangeFilter)o;
    // Equal only when the base check and both matchers agree.
    return super.equals(range) &&
      CompareUtils.equal(first, range.first) &&
      CompareUtils.equal(second, range.second);
  }

  @Override public int hashCode() {
    HashBuilder builder = new HashBuilder(super.hashCode(), 39);
    return builder
      .append(first)
      .append(second)
      .getHash();
  }
  //endregion

  //region comparison
  /**
   * Compare to another check, first by the base comparison and then by both matchers.
   * @param c Another Check to compare to.
   * @return Negative, zero, or positive depending on the comparison result.
   */
  @Override public int compareWith(final @NotNull Check c) {
    int result;
    if ((result=super.compareWith(c)) != 0)
      return result;
    NodeRangeFilter rfc = (NodeRangeFilter)c;
    // The first matcher decides the order, and the second is consulted only on a tie.
    if ((result=CompareUtils.compare(first,rfc.first,1)) != 0)
      return result;
    if ((result=CompareUtils.compare(second,rfc.second,1)) != 0)
      return result;
    return 0;
  }
  //endregion

  private StringMatcher first;
  private StringMatcher second;
}
