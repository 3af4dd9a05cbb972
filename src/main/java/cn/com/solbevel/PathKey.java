package cn.com.solbevel;

/**
 * Key object identifying a taint node.
 */
public interface PathKey {
  /**
   * Implementations act as keys, so equals and hashCode must agree.
   */
  @Override
  boolean equals(Object object);

  @Override
  int hashCode();
}
