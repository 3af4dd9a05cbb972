/*
 * Singleton receiver kind printed as "globals"; readResolve returns ReceiverKind.GLOBALS, so
 * identity comparisons still hold after deserialization.
 */
package cn.com.solbevel;

final class GlobalsReceiver extends ReceiverKind {
  @Override
  public String format(Language2 language) {
    return "globals";
  }

  @Override
  protected int getOrder() {
    return 2;
  }

  private Object readResolve() {
    return ReceiverKind.GLOBALS;
  }
}
