/*
 * Checked signal that a receiver slot cannot be located. index carries the out-of-range slot, or
 * -1 when the kind has no slot. Stack traces are skipped so that throwing costs little.
 */
package cn.com.solbevel;

public final class ReceiverException extends Exception {
  final int index;

  public ReceiverException() {
    this(-1);
  }

  public ReceiverException(int index) {
    this.index = index;
  }

  @Override
  public synchronized Throwable fillInStackTrace() {
    return this;
  }
}
