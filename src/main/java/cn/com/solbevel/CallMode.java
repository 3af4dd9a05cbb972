/*
 * Package-private enum of four constants, declared with no fields or methods.
 */
package cn.com.solbevel;

enum CallMode {
  CALLS,
  CALLSRETURNS,
  CALLSMAP,
  CALLSMETHOD,
}
