package cn.com.solbevel;

/**
 * An operand that references an object member.
 */
public final class FieldOperand extends DefinitionOperand {

  protected final FieldAccessExpression field;

  public FieldOperand(FieldAccessExpression field) {
    // A null field is rejected here, so getDefinition never returns null.
    if (field == null) {
      throw new NullPointerException();
    }
    this.field = field;
  }

  public FieldAccessExpression getField() {
    return this.field;
  }

  @Override
  public Expression getDefinition() {
    return this.field;
  }
}
