/*
 * Singleton kind for the return value, printed as "return" and ordered first; it never maps to an
 * argument slot.
 */
package cn.com.solbevel;

final class ReturnReceiver extends ReceiverKind {
  @Override
  public String format(Language2 language) {
    return "return";
  }

  @Override
  protected int getOrder() {
    return 0;
  }

  private Object readResolve() {
    return ReceiverKind.RETURN;
  }
}
