package cn.com.solbevel;

/**
 * Defines field access mode for different methods.
 */
public enum AccessKind2 {
  /**
   * GetAccess reports GET; PutAccess reports PUT.
   */
  GET,
  PUT
}
