/*
 * Definition operand for a field access. The constructor rejects null, so getField and
 * getDefinition return the same non-null expression.
 */
package cn.com.solbevel;

/**
 * An operand that references an object member.
 */
public final class FieldOperand extends DefinitionOperand {

  protected final FieldAccessExpr field;

  public FieldOperand(FieldAccessExpr field) {
    if (field == null) {
      throw new NullPointerException();
    }
    this.field = field;
  }

  public FieldAccessExpr getField() {
    return this.field;
  }

  @Override
  public Expression getDefinition() {
    return this.field;
  }
}
