package cn.com.solbevel;

import java.util.HashMap;
import java.util.Map;

public class NameRegistry {
  /**
   * Filled once at class load; a later kind with the same value replaces an earlier one.
   */
  private static Map<String, StandardKind> byName = new HashMap<String, StandardKind>();

  static {
    for (StandardKind kind : StandardKind.values()) {
      byName.put(kind.getValue(), kind);
    }
  }

  /**
   * Returns null for an unknown name.
   */
  public static StandardKind find(String name) {
    return byName.get(name);
  }
}
