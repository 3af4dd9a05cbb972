/*
 * Turns an issue category's value string back into its IssueCategory constant through a static
 * map.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.Map;

public class CodeLookup {
  /**
   * Filled once at class load; a later kind with the same value replaces an earlier one.
   */
  private static Map<String, IssueCategory> byName = new HashMap<String, IssueCategory>();

  static {
    for (IssueCategory kind : IssueCategory.values()) {
      byName.put(kind.getValue(), kind);
    }
  }

  /**
   * Returns null for an unknown name.
   */
  public static IssueCategory lookup(String name) {
    // Matching is exact and case-sensitive, since it is a plain HashMap lookup.
    return byName.get(name);
  }
}
