/*
 * Walks a program tree looking for a global named after the given name, and stops once it reaches
 * the given function call. Up to that call it records the last assignment whose target refers to
 * the name, and any static or global declaration with that name or of the PHP global object.
 * toLocation then turns what was found into an access path, or null.
 */
package cn.com.solbevel;

class GlobalObjectFinder extends DefaultNodeVisitor<Void, Void> {
  private final String name;
  private final FunctionCall procedure;

  private boolean done;
  private Expression globalScope;
  private VariableDeclaration objectDecl;
  private VariableDeclaration phpGlobal;

  public GlobalObjectFinder(String name, FunctionCall procedure) {
    // The name is stored with a leading '$', so comparisons are made against '$'-prefixed names.
    this.name = Character.toString('$') + name;
    this.procedure = procedure;
    this.done = false;
    this.globalScope = null;
    this.objectDecl = null;
    this.phpGlobal = null;
  }

  public Expression getGlobalScope() {
    return globalScope;
  }

  /**
   * A direct declaration wins; with only the PHP global object, the path is a wildcard followed by
   * the named property.
   */
  public AccessPathRef toLocation() {
    if (objectDecl != null)
      return new AccessPathRef(new FieldDescriptor(objectDecl), ElementPath.EMPTY);
    if (phpGlobal != null)
      return new AccessPathRef(
          new FieldDescriptor(phpGlobal),
          ElementPath.append(
              ElementPath.EMPTY,
              new PathElement[] {ElementPath.WILDCARD, new PropertyElement(name, Language2.PHP)}));
    return null;
  }

  public boolean isDone() {
    return done;
  }

  @Override
  public Void visit(FunctionCall kq, Void v) {
    if (kq == procedure) {
      done = true;
    } else super.visit(kq, v);
    return null;
  }

  @Override
  public Void visit(Assignment ka, Void v) {
    // Children are visited first, so an assignment that contains the target call ends the search
    // before its own target is recorded.
    if (!done) {
      super.visit(ka, v);
    }

    if (!done) {
      Expression kp = ka.getTarget();
      if (name.equals(kp.getReferencedName())) {
        this.globalScope = kp;
      }
    }

    return null;
  }

  @Override
  public Void visit(VariableDeclaration local, Void v) {
    if (!done) {
      if (local.isStaticOrGlobal()) {
        if ("~PHPGlobalObject".equals(local.getDisplayName())) {
          this.phpGlobal = local;
        } else if (name.equals(local.getDisplayName())) {
          this.objectDecl = local;
        }
      }
      super.visit(local, v);
    }
    return null;
  }

  @Override
  protected void accept(ProgramNode ks, Void v) {
    if (!done) super.accept(ks, v);
  }
}
