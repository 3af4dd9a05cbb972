/*
 * Serves AntiForgeryRule as the test for overridden methods. It walks the function's declaration
 * with a fresh SaveChangesCollector and reports true when at least one save call was collected.
 */
package cn.com.solbevel;

class DbContextSaveDetector implements MatchPredicate {
  final AntiForgeryRule owner;

  DbContextSaveDetector(AntiForgeryRule owner) {
    this.owner = owner;
  }

  @Override
  public boolean test(FunctionDescriptor function) {
    // find database activity
    if (function == null) {
      // A null function, or one without a declaration, counts as no database activity.
      return false;
    }

    FunDecl decl = function.getDeclaration();

    if (decl == null) {
      return false;
    }

    SaveChangesCollector collector = new SaveChangesCollector(owner);

    decl.accept(collector, null);

    if (collector.getCalls().size() > 0) {
      return true;
    }

    return false;
  }
}
