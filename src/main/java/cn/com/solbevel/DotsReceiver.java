/*
 * Singleton receiver kind printed as "..."; readResolve keeps deserialized copies identical to
 * ReceiverKind.DOTS.
 */
package cn.com.solbevel;

final class DotsReceiver extends ReceiverKind {

  @Override
  public String format(Language2 language) {
    return "...";
  }

  @Override
  protected int getOrder() {
    return 4;
  }

  private Object readResolve() {
    return ReceiverKind.DOTS;
  }
}
