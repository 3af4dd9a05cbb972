/*
 * Comparison operators, each printed as its symbol. They can be negated, mirrored for swapped
 * operands, or tested for being an ordering.
 */
package cn.com.solbevel;

public enum CompareOp {
  LT("<"),
  GT(">"),
  LTE("<="),
  GTE(">="),
  EQ("=="),
  NEQ("!=");

  private final String symbol;
  CompareOp(String symbol) {
    this.symbol = symbol;
  }

  @Override
  public String toString() {
    return symbol;
  }

  /**
   * Logical complement: !(a < b) is a >= b, so LT gives GTE and EQ gives NEQ.
   */
  public CompareOp negate() {
    if (this == LT) {
      return GTE;
    }
    if (this == LTE) {
      return GT;
    }
    if (this == GT) {
      return LTE;
    }
    if (this == GTE) {
      return LT;
    }
    if (this == EQ) {
      return NEQ;
    }
    if (this == NEQ) {
      return EQ;
    }
    // Reached only if a constant is added without a branch; with assertions off it returns null.
    assert false;
    return null;
  }

  /**
   * Operator for swapped operands: a < b is b > a. EQ and NEQ are symmetric, so they map to
   * themselves.
   */
  public CompareOp mirror() {
    if (this == LT) {
      return GT;
    }
    if (this == LTE) {
      return GTE;
    }
    if (this == GT) {
      return LT;
    }
    if (this == GTE) {
      return LTE;
    }
    if (this == EQ) {
      return EQ;
    }
    if (this == NEQ) {
      return NEQ;
    }
    assert false;
    return null;
  }

  /**
   * True for LT, GT, LTE and GTE; false for EQ and NEQ.
   */
  public boolean isRelational() {
    if (this == LT || this == GT || this == LTE || this == GTE) {
      return true;
    }
    return false;
  }
}
