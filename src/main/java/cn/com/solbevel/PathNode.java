/*
 * Abstract base for nodes identified by an ElementPath plus an optional descriptor that subclasses
 * supply. Display name, ordering, equality and hashing all combine the descriptor with the path.
 * buildString prints the raw name followed by getOwnPath in the subclass's style. isNamed decides
 * whether the node carries any name that is not generated.
 */
package cn.com.solbevel;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PathNode implements Serializable, Comparable {
  @NotNull
  protected final ElementPath path;

  public PathNode(@NotNull ElementPath path) {
    this.path = path;
  }

  @NotNull
  public final ElementPath getPath() {
    return path;
  }

  /**
   * Uses the last property in the path first, then the descriptor's name, and otherwise returns an
   * empty string.
   */
  public final String getDisplayName() {
    if (path != null) {
      PropertyElement property = path.lastProperty();
      if (property != null) {
        return property.getName();
      }
    }
    Language descriptor = getDescriptor();
    if (descriptor != null) {
      return descriptor.getName();
    }
    return "";
  }

  /**
   * Nodes with a descriptor sort before nodes without one, e.g. a node with no descriptor compared
   * to one that has a descriptor gives 1. A tie on the descriptor sort key falls back to comparing
   * paths. A null other sorts first.
   */
  public final int compareKey(PathNode other) {
    if (other == null) {
      return 1;
    }
    Language descriptor = getDescriptor();
    Language otherDescriptor = other.getDescriptor();
    if (descriptor == null && otherDescriptor != null) {
      return 1;
    }
    if (descriptor != null && otherDescriptor == null) {
      return -1;
    }
    if (descriptor != null && otherDescriptor != null) {
      int result = cn.com.solbevel.util.CompareUtils.compare(descriptor.getSortKey(), otherDescriptor.getSortKey(), 1);
      if (result != 0) {
        return result;
      }
    }
    return cn.com.solbevel.util.CompareUtils.compare(path, other.getPath(), 1);
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires exactly the same runtime class, so nodes of different subclasses with equal paths
    // and descriptors are never equal.
    if (o != null && getClass() == o.getClass()) {
      PathNode other = (PathNode) o;
      return cn.com.solbevel.util.CompareUtils.isEqual((Object) getDescriptor(), (Object) other.getDescriptor()) && cn.com.solbevel.util.CompareUtils.isEqual((Object) path, (Object) other.path);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    Language descriptor = getDescriptor();
    // Built from the same two fields that equals compares, so equal nodes hash equally.
    return 31 * (descriptor != null ? descriptor.hashCode() : 0) + (path != null ? path.hashCode() : 0);
  }

  @Override
  public String toString() {
    return buildString();
  }

  @NotNull
  public final String buildString() {
    StringBuilder builder = new StringBuilder();
    String s = getRawName();
    if (s != null) {
      builder.append(s);
    }
    // Appends getOwnPath rather than path, so a subclass can print a path other than the one used
    // for identity.
    getOwnPath().appendTo(builder, getStyle());
    return builder.toString();
  }

  public final boolean isNamed() {
    String s = getRawName();
    // A raw name that is not generated is enough; otherwise any non-generated value or property
    // segment of the own path makes the node named.
    if (s != null && !ExpressionNames.isGeneratedName(s) || hasNamedSegment(getOwnPath())) {
      return true;
    }
    return false;
  }

  private static boolean hasNamedSegment(@NotNull ElementPath nodePath) {
    for (PathElement element : nodePath) {
      if (element instanceof ValueElement) {
        if (!ExpressionNames.isGeneratedName(element.toString())) {
          return true;
        }
      } else if (element instanceof PropertyElement && !ExpressionNames.isGeneratedName(element.toString())) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  protected ElementPath getOwnPath() {
    return path;
  }

  public abstract boolean isLocal();

  @Nullable
  public abstract Language getDescriptor();

  @Nullable
  protected abstract String getRawName();

  /**
   * Takes the language of the descriptor's owner when there is one, and otherwise the descriptor's
   * own language.
   */
  protected static Language2 resolveOrigin(@NotNull Language descriptor) {
    if (descriptor.getOwner() != null) {
      return descriptor.getOwner().getLanguage();
    }
    return descriptor.getLanguage();
  }

  protected abstract Language2 getStyle();

  @Override
  public int compareTo(Object o) {
    return compareKey((PathNode) o);
  }
}
