package cn.com.solbevel;

/**
 * An operand that references an object member.
 */
public final class FieldOperand extends DefinitionOperand {

  protected final FieldAccess2 field;

  public FieldOperand(FieldAccess2 field) {
    // A null field is rejected here, so getDefinition never returns null.
    if (field == null) {
      throw new NullPointerException();
    }
    this.field = field;
  }

  public FieldAccess2 getField() {
    return this.field;
  }

  @Override
  public Expression getDefinition() {
    return this.field;
  }
}
