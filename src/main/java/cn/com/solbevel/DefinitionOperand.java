package cn.com.solbevel;

/**
 * A definition operand.
 */
public abstract class DefinitionOperand extends Operand {

  /**
   * Package-private, so only classes in this package can subclass it.
   */
  DefinitionOperand() {
  }

  /**
   * Returns the variable or field referring to this location.
   */
  public abstract Expression getDefinition();
}
