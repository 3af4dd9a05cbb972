/*
 * Visits each variable declared directly under a function and seeds both the value-flow map and
 * the return-flow map of that function for the variable's key. Only keys that are IndexedReceiver
 * are written. main gets unresolvedConstants when its language has an entry point or is managed;
 * every other function gets noConstants.
 */
package cn.com.solbevel;

import java.util.concurrent.ConcurrentMap;

/** Seeds the argument value maps of each function with initial values for its parameters. */
class EntryPointMarker extends DefaultNodeVisitor<java.lang.Void, java.lang.Void> {
    private final AnalysisEngine services = AnalysisEngine.getInstance();

    @Override
    public java.lang.Void visit(VariableDeclaration var, java.lang.Void t) {
        super.visit(var, null);
        ProgramNode decl = var.getParent();
        if(!(decl instanceof FunDecl)) return null;
        FunctionDescriptor pd = ((FunDecl) decl).resolveFunMeta();
        ConcurrentMap<ReceiverKind, java.util.Set<LatticeValue>> av = ConstantPropagation.getOrCreateMap(services, pd, ConstantPropagation.valueFlow);
        ConcurrentMap<ReceiverKind, java.util.Set<LatticeValue>> rv = ConstantPropagation.getOrCreateMap(services, pd, ConstantPropagation.returnFlow);
        ReceiverKind key = ReceiverKind.ofVariable(var);
        if(key instanceof IndexedReceiver) {
            Language2 dt = pd.getLanguage();
            // Example: a parameter of main in a managed language starts as unresolvedConstants in
            // both maps, so its value is not assumed to be known.
            if (pd.getSimpleName().equals("main") && (dt.hasEntryPoint() || dt.isManaged())) {
                // parameters of main are treated as unresolved
                av.put(key, ConstantPropagation.unresolvedConstants);
                rv.put(key, ConstantPropagation.unresolvedConstants);
            } else {
                av.put(key, ConstantPropagation.noConstants);
                rv.put(key, ConstantPropagation.noConstants);
            }
        }
        return null;
    }
}
