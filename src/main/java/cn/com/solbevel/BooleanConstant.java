/*
 * Holds a boolean constant paired with a Language tag that may be null and can be set after
 * construction. It gives the pair equality, hashing, name matching and ordering. equals and
 * hashCode both use the value and the tag, and a null tag equals only another null tag. compareTo
 * casts its argument to ConstValue and hands it to compareConstant, which orders two booleans by
 * value and then by tag, and orders this constant against other kinds by getKind.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

public class BooleanConstant implements ConstValue {
  private final boolean value;

  @Override
  public void setType(Language expectedType) {
    // The tag takes part in equals and hashCode, so changing it while the object is a hash key
    // changes its hash.
    this.symbol = expectedType;
  }

  private Language symbol;

  @Override
  public Language getType() {
    return this.symbol;
  }

  public BooleanConstant(boolean value) {
    this.value = value;
  }

  public BooleanConstant(boolean value, Language type) {
    this.value = value;
    this.symbol = type;
  }

  public boolean getValue() {
    return this.value;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    BooleanConstant other = (BooleanConstant) obj;
    if (this.symbol == null) {
      if (other.symbol != null)
        return false;
    } else if (!symbol.equals(other.symbol))
      return false;
    if (value != other.value)
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
    result = prime * result + (value ? 1231 : 1237);
    return result;
  }

  @Override
  public String toString() {
    return "BooleanConstant [value=" + value + ", symbol=" + symbol + "]";
  }

  @Override
  public boolean isNamed(String name) {
    // isNamed("TRUE") makes trueCheck true and matches only a true constant; "false" matches only
    // a false one. Any other name, null included, returns false.
    boolean trueCheck = "true".equalsIgnoreCase(name);
    boolean falseCheck = "false".equalsIgnoreCase(name);
    if (!trueCheck && !falseCheck) {
      return false;
    }
    if (this.value == trueCheck) {
      return true;
    }
    return false;
  }

  public int compareConstant(ConstValue o) {
    int result = 0;

    if (o instanceof BooleanConstant) {
      BooleanConstant br = (BooleanConstant) o;
      // Boolean.compare puts false before true.
      result = Boolean.compare(this.value, br.value);

      if (result == 0) {
        // Equal values fall back to comparing the tags through CompareUtils.compareNullable, so
        // either tag may be null.
        result = CompareUtils.compareNullable(this.symbol, br.symbol, -1);
      }

    } else {
      // Different kinds are ordered by ValueKind declaration order.
      result = this.getKind().compareTo(o.getKind());
    }

    return result;
  }

  @Override
  public ValueKind getKind() {
    return ValueKind.Boolean;
  }

  /**
   * Throws ClassCastException for an object that is not a ConstValue.
   */
  @Override
  public int compareTo(Object o) {
    return compareConstant((ConstValue) o);
  }
}
