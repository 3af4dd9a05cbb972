/*
 * Wraps a load sink and forwards every call to its delegate. For constraint assignments and
 * finished locations, it also records the location as a definition of a global key in the owner's
 * globalDefs, which TaintSsiBuilder.collectEmpty later turns into GlobalFact seeds. A location
 * counts as global when owner.toGlobalKey gives a non-null key. For singleton keys, a constraint
 * assignment is skipped when the location's node is immutable, or when a bound constraint's access
 * path is an immutable base with no field path.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

class GlobalDefRecorder implements LoadSink<Location> {
  private final LoadSink<Location> delegate;
  final TaintSsiBuilder owner;

  GlobalDefRecorder(
      TaintSsiBuilder owner,
      LoadSink delegate) {
    this.owner = owner;
    this.delegate = delegate;
  }

  @Override
  public <D extends SimpleConstraint> void assign(
      Location location, D constraint,
      VarAssigner<? super D> assigner) {
    // The delegate gets the assignment first and unconditionally; the recording below never blocks
    // or changes it.
    delegate.assign(location, constraint, assigner);
    ClassDescriptor key = owner.toGlobalKey(location);
    if (key == null)
      return;

    if (key instanceof SingletonDescriptor) {
      if (constraint instanceof BoundConstraint) {
        AccessPathRef ref = ((BoundConstraint) CompareUtils.cast(constraint)).getAccessPath();
        // An EMPTY path means the constraint binds the base itself rather than a field under it,
        // so an immutable base makes the definition skippable.
        if (ref != null && ref.path == ElementPath.EMPTY &&
            ExpressionNames.isImmutable(ref.base.getNode()))
          return;
      }
      if (ExpressionNames.isImmutable(location.getNode())) {
        return;
      }
    }

    recordDefinition(key, location);
  }

  @Override
  public <U extends Action> void assign(
      Location location, U action,
      VarAssigner<? super U> assigner) {
    // Action assignments only pass through and never add a global definition.
    delegate.assign(location, action, assigner);
  }

  @Override
  public void markFinished(Location location) {
    delegate.markFinished(location);
    // Unlike assign of a constraint, this records any non-null key without the immutability checks.
    ClassDescriptor key = owner.toGlobalKey(location);
    if (key == null)
      return;

    recordDefinition(key, location);
  }

  /**
   * Logs the definition, then adds key and location to owner.globalDefs unless the key is the
   * static field Empty of System.String in the global namespace, which is only logged.
   */
  private void recordDefinition(ClassDescriptor key, Location location) {
    owner.analyzer.env.log(() -> "Def of global " + key);

    // Only static-field keys carry a field whose declaring type gets checked; any other key leaves
    // scope null and is always recorded.
    StaticFieldDescriptor descriptor = (key instanceof StaticFieldDescriptor
        ? (StaticFieldDescriptor) CompareUtils.cast(key)
        : null);
    TypeMeta declaringType = descriptor != null && descriptor.getField() != null ?
        descriptor.getField().getOuterType() : null;
    ScopedName scope = declaringType != null ? declaringType.getNamespace() : null;

    if (scope != null && scope.getNamespace().isGlobal() &&
        scope.getName().equals("System") && declaringType.getFullName().equals("String") &&
        descriptor.getClassName().equals("Empty")) {
      if (owner.analyzer.env.isEnabled()) {
        owner.analyzer.env.log("... except, don't ever def 'System.String.Empty'");
      }
    } else
      owner.globalDefs.add(key, location);
  }

  @Override
  public void finish() {
    delegate.finish();
  }

}
