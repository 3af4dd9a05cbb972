/*
 * Package-private mutable holder pairing any object with an int index.
 */
package cn.com.solbevel;

final class IndexedValue {
  Object value;
  int index;

  IndexedValue(Object value, int index) {
    this.value = value;
    this.index = index;
  }
}
