/*
 * Calls postProcess on each visited function declaration before handing it to the default
 * traversal.
 */
package cn.com.solbevel;

/**
 * The phase-zero pass over a unit: each function gets its graph built and the SSA passes run on
 * it, so that the call-graph builder and the scope tasks find it ready. Functions already
 * processed are left as they are.
 */
class ScopeHookVisitor extends DefaultNodeVisitor<Void, Void> {
    final CallGraph owner;

    ScopeHookVisitor(CallGraph builder) {
        this.owner = builder;
    }

    @Override
    public Void visit(FunDecl routine, Void arg) {
        // Running this before super.visit means processing happens before the default visit
        // descends into the function.
        routine.postProcess();
        return super.visit(routine, arg);
    }
}
