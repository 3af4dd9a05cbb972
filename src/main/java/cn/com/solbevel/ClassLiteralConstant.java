/*
 * Wraps a TypeRef as a class-literal constant with a Language tag that setType can replace. equals
 * and hashCode include both the TypeRef and the tag, and allow either to be null. compareTo hands
 * off to compareConstant, which orders two class literals by the text of their types, then by tag,
 * and orders this constant against other kinds by ValueKind. isNamed matches the type's text,
 * ignoring case.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

public class ClassLiteralConstant implements ConstValue {
  @Override
  public Language getType() {
    return this.symbol;
  }

  @Override
  public void setType(Language type) {
    // The tag is part of equals and hashCode, so replacing it changes the hash of a stored key.
    this.symbol = type;
  }

  private final TypeRef type;

  private Language symbol;

  public ClassLiteralConstant(TypeRef type) {
    this.type = type;
  }

  public ClassLiteralConstant(TypeRef type, Language symbol) {
    this.type = type;
    this.symbol = symbol;
  }

  public TypeRef getLiteralType() {
    return this.type;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ClassLiteralConstant other = (ClassLiteralConstant) obj;
    if (this.symbol == null) {
      if (other.symbol != null)
        return false;
    } else if (!symbol.equals(other.symbol))
      return false;
    if (type == null) {
      if (other.type != null)
        return false;
    } else if (!type.equals(other.type))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    return result;
  }

  public int compareConstant(ConstValue o) {
    int result = 0;

    if (o instanceof ClassLiteralConstant) {
      ClassLiteralConstant br = (ClassLiteralConstant) o;
      // This compares the toString text, not equals, so both types must be non-null here. Two
      // types with the same text tie and fall through to the tag comparison.
      result = this.type.toString().compareTo(br.type.toString());
      if (result == 0) {
        result = CompareUtils.compareNullable(this.symbol, br.symbol, -1);
      }
    } else {
      // Other kinds are ordered by ValueKind declaration order.
      result = this.getKind().compareTo(o.getKind());
    }

    return result;
  }

  @Override
  public String toString() {
    return "ClassLiteralConstant [type=" + type + ", symbol=" + symbol + "]";
  }

  @Override
  public boolean isNamed(String name) {
    // This needs a non-null type; a null name gives false.
    return this.type.toString().equalsIgnoreCase(name);
  }

  @Override
  public ValueKind getKind() {
    return ValueKind.ClassLiteral;
  }

  @Override
  public int compareTo(Object o) {
    // Throws ClassCastException for an object that is not a ConstValue.
    return compareConstant((ConstValue) o);
  }
}
