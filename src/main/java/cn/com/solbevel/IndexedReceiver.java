/*
 * Receiver kind for a zero-based ordinary parameter, printed as its number; ReceiverKind.ofIndex
 * caches one instance per index, and readResolve returns that cached instance.
 */
package cn.com.solbevel;

public final class IndexedReceiver extends ReceiverKind {
  final int index;

  IndexedReceiver(int index) {
    this.index = index;
    if (index < 0) {
      throw new IllegalArgumentException();
    } else {
      return;
    }
  }

  public int getIndex() {
    return index;
  }

  @Override
  public String format(Language2 language) {
    return Integer.toString(index);
  }

  @Override
  protected int getOrder() {
    // The offset of 4 places indexed kinds after the fixed kinds, e.g. index 2 has order 6.
    return index + 4;
  }

  private Object readResolve() {
    return ReceiverKind.ofIndex(index);
  }

}
