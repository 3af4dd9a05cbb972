/*
 * Interned descriptor of a value segment, made of a name, a bit width, signedness and an offset
 * flag. Every static factory routes through the shared interner, and readResolve hands
 * deserialized copies back to it. equals and hashCode cover all four fields, but ordering compares
 * names only, so compareTo can return 0 for kinds that are not equal.
 */
package cn.com.solbevel;

import java.io.Serializable;

import org.apache.commons.lang3.tuple.Triple;

public class SegmentKind implements Serializable, Comparable {
  /**
   * Must stay above the constants: static initializers run in textual order, and the constants
   * below call intern during class initialization.
   */
  private static Interner<SegmentKind> INTERNER = new Interner<>();

  /**
   * SIZE is the only constant here that is unsigned; ISNULL is the only one with a width of 1 bit.
   */
  public static final SegmentKind SIZE = intern("size", 19, false, false);
  public static final SegmentKind OFFSET = offsetOf("offset", 19, true, false);
  public static final SegmentKind STRLEN = intern("strlen", 19, true, false);
  public static final SegmentKind ISNULL = intern("isnull", 1, true, false);
  public static final SegmentKind VALUE = intern("value", 32, true, false);
  public static final SegmentKind UNBOUNDED = intern("unbounded", 32, true, false);

  public final String name;
  public final int width;
  public final boolean signed;
  public final boolean offsetFlag;

  /**
   * Uses the three-argument constructor, which copies signed into offsetFlag, so of("x", 8, true)
   * has offsetFlag true.
   */
  public static SegmentKind of(String name, int width, boolean signed) {
    return INTERNER.intern(new SegmentKind(name, width, signed));
  }

  public static SegmentKind intern(String name, int width, boolean signed, boolean offsetFlag) {
    return INTERNER.intern(new SegmentKind(name, width, signed, offsetFlag));
  }

  public static SegmentKind offsetOf(String name, int width, boolean signed, boolean offsetFlag) {
    return INTERNER.intern(new SegmentKind(name, width, signed, offsetFlag));
  }

  SegmentKind(String name, int width, boolean signed) {
    this(name, width, signed, signed);
  }

  private SegmentKind(String name, int width, boolean signed, boolean offsetFlag) {
    this.name = name;
    this.width = width;
    this.signed = signed;
    this.offsetFlag = offsetFlag;
  }

  /**
   * Deserialization returns whatever the interner yields for this copy rather than the freshly
   * read object.
   */
  private Object readResolve() {
    return INTERNER.intern(this);
  }

  /**
   * Reads the width and the wide flag from ConstantWidthValue for the type. The result is arranged
   * in the same slot order as asTriple.
   */
  public static Triple<Integer, Boolean, Boolean> read(TypeRef type) {
    return Triple.of(
        ConstantWidthValue.getWidth(type), ConstantWidthValue.isWide(type), ConstantWidthValue.isWide(type));
  }

  public Triple<Integer, Boolean, Boolean> asTriple() {
    return Triple.of(width, signed, offsetFlag);
  }

  @Override
  public String toString() {
    return name;
  }

  public int compareByName(SegmentKind other) {
    return name.compareTo(other.name);
  }

  /**
   * Leaves out offsetFlag and omits the sign when false. VALUE prints as {value, width=32,
   * signed}, and SIZE prints as {size, width=19}.
   */
  public String describe() {
    StringBuilder sb = new StringBuilder();
    sb.append("{").append(name);
    sb.append(", width=").append(width);
    if (signed) {
      sb.append(", signed");
    }
    sb.append("}");
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SegmentKind k = (SegmentKind) o;
    return name.equals(k.name)
        && width == k.width
        && signed == k.signed
        && offsetFlag == k.offsetFlag;
  }

  /**
   * Joins a pointer name and this kind's name, so SIZE.qualify("p") gives "p.size".
   */
  public String qualify(String pointer) {
    return pointer + "." + name;
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal kinds hash alike.
    HashBuilder builder = new HashBuilder(31, 23);
    builder.append(name);
    builder.appendInt(width);
    builder.appendBoolean(signed);
    builder.appendBoolean(offsetFlag);
    return builder.getHash();
  }

  /**
   * Casts without a check, so a non-SegmentKind argument throws ClassCastException. Two kinds
   * sharing a name but differing in width compare as 0.
   */
  @Override
  public int compareTo(Object o) {
    return compareByName((SegmentKind) o);
  }
}
