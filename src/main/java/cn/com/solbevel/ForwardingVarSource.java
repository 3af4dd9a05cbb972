/*
 * Lets a callback create versions during the SSA walk by passing each request straight to the
 * shared scope's assignNew.
 */
package cn.com.solbevel;

@SuppressWarnings({ "rawtypes", "unchecked" })
class ForwardingVarSource implements VarSource {
  ForwardingVarSource(VarScope scope) {
    this.scope = scope;
  }

  @Override
  public NodeRef refFor(Key key, SimpleConstraint constraint) {
    return scope.assignNew(key, constraint);
  }

  private final VarScope scope;
}
