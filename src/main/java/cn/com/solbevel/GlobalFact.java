/*
 * Holds a global key and the block where TaintSsiBuilder seeds it; it is the key type of
 * sinkStates.
 */
package cn.com.solbevel;

public final class GlobalFact extends Action {
  public final ClassDescriptor key;
  public final BasicBlock method;
  final TaintSsiBuilder owner;

  public GlobalFact(
      TaintSsiBuilder owner, ClassDescriptor key, BasicBlock method) {
    this.owner = owner;
    this.key = key;
    this.method = method;
  }
}
