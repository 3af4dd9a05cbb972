package cn.com.solbevel;

/**
 * A taint node that can iterate over its taint paths.
 */
public interface TaintIterable extends TaintNode, Iterable<TaintPath> {
  /**
   * The object identifying this node as a key; PathSet returns itself.
   */
  PathKey getPathKey();
}
