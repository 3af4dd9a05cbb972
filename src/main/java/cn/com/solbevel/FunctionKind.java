/*
 * Lists the function kinds, and turns each kind into a one-bit BitSet at its ordinal; for example,
 * LISTGET sets bit 3.
 */
package cn.com.solbevel;

import java.util.BitSet;

public enum FunctionKind {
  EQUALS,
  STRINGLENGTH,
  CHARAT,
  LISTGET,
  LISTADD,
  LISTREMOVE,
  GETPROPERTY1,
  GETPROPERTY2;

  /**
   * A shared, initially empty mask.
   */
  public static final BitSet ALL = new BitSet();

  public BitSet toBitSet() {
    BitSet mask = new BitSet(values().length);
    mask.set(ordinal());
    return mask;
  }
}
