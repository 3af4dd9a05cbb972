/*
 * Singleton receiver kind printed as "outer_this" and ordered third; readResolve restores the
 * ReceiverKind.OUTER_THIS identity on deserialization.
 */
package cn.com.solbevel;

final class OuterThisReceiver extends ReceiverKind {

  @Override
  public String format(Language2 language) {
    return "outer_this";
  }

  @Override
  protected int getOrder() {
    return 3;
  }

  private Object readResolve() {
    return ReceiverKind.OUTER_THIS;
  }
}
