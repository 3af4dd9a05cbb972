/*
 * Gives an Argument value-based equality over position, kind and values so that it can key a hash
 * map, and hashCode is built from the same fields.
 */
package cn.com.solbevel;

import java.util.Arrays;

/** Wraps an argument so it can serve as a hash key.
 */
final class NodeKeyWrapper {
  final Argument node;

  NodeKeyWrapper(Argument node) {
    this.node = node;
  }

  private Argument getNode() {
    return node;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj != null && (obj instanceof NodeKeyWrapper)) {
      Argument other = ((NodeKeyWrapper) obj).getNode();
      return node.position == other.position && node.kind == other.kind && Arrays.equals(node.values, other.values);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    int i = (28 * node.kind + node.position) * 28;
    if (node.values != null) {
      for (int j = 0; j < node.values.length; j++) {
        // Null values are skipped in the hash while Arrays.equals still compares them by position,
        // so equal wrappers still hash equally.
        if (node.values[j] != null) {
          i = (i * 28) + node.values[j].hashCode();
        }
      }
      return i;
    }

    return i;
  }
}
