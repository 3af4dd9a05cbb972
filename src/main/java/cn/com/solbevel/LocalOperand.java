/*
 * Definition operand for a local variable reference. Null is rejected at construction, so getLocal
 * and getDefinition return the same non-null node.
 */
package cn.com.solbevel;

/**
 * An operand that references a local variable.
 */
public final class LocalOperand extends DefinitionOperand {

  protected final VarNode local;

  public LocalOperand(VarNode local) {
    if (local == null) {
      throw new NullPointerException();
    }
    this.local = local;
  }

  public VarNode getLocal() {
    return local;
  }

  @Override
  public Expression getDefinition() {
    return local;
  }
}
