/*
 * A path check that holds when the evaluated expression has reachable types or, failing that, a
 * complete and non-empty set of string fragments.
 */
package cn.com.solbevel;

public class ExistsFilter extends PathCheck {
  ExistsFilter(final String path) {
    super(path);
  }

  @Override protected Condition<TagSet> evaluateNode(final Expression dataObject) {
    boolean exists = dataObject.getReachableTypes(true) != null;
    if (!exists) {
      // Check string fragments
      final StringFragments fragments = FragmentExtractor.fragmentsOf(dataObject);
      // A null, incomplete or empty fragment result leaves exists false.
      exists = fragments != null && fragments.isComplete() && !fragments.getFragments().isEmpty();
    }
    return exists ? ConstantNodes.ALWAYS : ConstantNodes.NEVER;
  }

  //region equality
  @Override public boolean equals(final Object o) {
    if (super.equals(o) && o instanceof ExistsFilter)
      return true;
    return false;
  }

  @Override public int hashCode() {
    // Adds a fixed 1 to the base hash, because this check has no fields of its own.
    HashBuilder builder = new HashBuilder(super.hashCode(), 39);
    return builder.appendInt(1).getHash();
  }
  //endregion
}
