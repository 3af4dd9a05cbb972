/*
 * Holds a labeled start location and an optional end location for one endpoint of a control-flow
 * path. equals, collectPoints and compareWith all allow end to be null. Equality, hashing and
 * ordering use label, start and end in that order.
 */
package cn.com.solbevel;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

class PathLocation implements SerializableMarker, Comparable {
  public final String label;
  public final AbstractSourceLocation start, end;

  /** Construct path node. */
  PathLocation(String label, AbstractSourceLocation start, AbstractSourceLocation end) {
    this.label = label;
    this.start = start;
    this.end = end;
  }

  /**
   * start is always added; end is added only when present.
   */
  public void collectPoints(Collection<AbstractSourceLocation> files) {
    files.add(start);
    if (end != null) {
      files.add(end);
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    PathLocation that = (PathLocation) obj;

    if (!label.equals(that.label)) return false;
    if (!start.equals(that.start)) return false;
    if (end != null ? !end.equals(that.end) : that.end != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    HashBuilder hb = new HashBuilder(label.hashCode(), 31);
    hb.append(start);
    hb.append(end);
    return hb.getHash();
  }

  public int compareWith(@NotNull PathLocation ss) {
    // The first differing field among label, start and end decides the order.
    if (this == ss) return 0;

    int i = CompareUtils.compare(label, ss.label, 1);
    if (i != 0) return i;
    i = CompareUtils.compare(start, ss.start, 1);
    if (i != 0) return i;
    i = CompareUtils.compare(end, ss.end, 1);
    return i;
  }

  @Override
  public int compareTo(Object o) {
    // The cast means that comparing with anything other than a PathLocation throws
    // ClassCastException.
    return compareWith((PathLocation) o);
  }
}
