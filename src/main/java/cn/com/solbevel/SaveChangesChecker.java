/*
 * True when a function has a declaration whose body contains at least one call found by
 * AspNetCoreSaveChangesCollector. A null function, or one without a declaration, gives false.
 */
package cn.com.solbevel;

class SaveChangesChecker implements MatchPredicate {
    final AspNetCoreActionChecker owner;

    SaveChangesChecker(AspNetCoreActionChecker checker) {
        owner = checker;
    }

    @Override
    public boolean test(FunctionDescriptor function) {
        if (function == null) return false;
        FunDecl declaration = function.getDeclaration();
        if (declaration == null) return false;
        // A new collector per tested function keeps calls from earlier functions out of this
        // count.
        AspNetCoreSaveChangesCollector collector = new AspNetCoreSaveChangesCollector(owner);
        declaration.accept(collector, null);
        if (collector.getSaveCalls().size() > 0) {
            return true;
        }
        return false;
    }
}
