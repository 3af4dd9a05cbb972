/*
 * Names the two ways a field access can be classified, GET and PUT.
 */
package cn.com.solbevel;

/**
 * Defines field access mode for different methods.
 */
public enum AccessMode {
  /**
   * GetAccess reports GET; PutAccess reports PUT.
   */
  GET,
  PUT
}
