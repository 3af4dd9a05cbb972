/*
 * Carries a PathSegment array as a constraint, holding the caller's array itself without copying
 * it.
 */
package cn.com.solbevel;

final class PathSegmentArrayHolder extends SimpleConstraint {
  public PathSegmentArrayHolder(PathSegment[] items) {
    this.items = items;
  }

  public final PathSegment[] items;
}
