/*
 * Holds a method parameter and the block where TaintSsiBuilder seeds it; it is the key type of
 * sourceStates.
 */
package cn.com.solbevel;

public final class ParamFact extends Action {
  public final VariableDeclaration parameter;
  public final BasicBlock method;
  final TaintSsiBuilder owner;

  public ParamFact(
      TaintSsiBuilder owner, VariableDeclaration parameter, BasicBlock method) {
    this.owner = owner;
    this.parameter = parameter;
    this.method = method;
  }
}
