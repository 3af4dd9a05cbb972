/*
 * Singleton receiver kind for the receiving object, printed as self or this depending on the
 * language and ordered right after RETURN.
 */
package cn.com.solbevel;

final class ThisReceiver extends ReceiverKind {
  @Override
  public String format(Language2 language) {
    if (language.usesSelf()) {
      return "self";
    } else {
      return "this";
    }
  }

  @Override
  protected int getOrder() {
    return 1;
  }

  private Object readResolve() {
    return ReceiverKind.THIS;
  }
}
