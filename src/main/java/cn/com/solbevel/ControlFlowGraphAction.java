/*
 * Per-function action for the control-flow task: resets the SSA state of the function's
 * declaration.
 */
package cn.com.solbevel;

class ControlFlowGraphAction extends ScopeTaskType {
    final ControlFlowGraphTask owner;

    ControlFlowGraphAction(ControlFlowGraphTask task) {
        super();
        this.owner = task;
    }

    @Override
    public void apply(AnalysisSink sink, FunctionDescriptor function, Graph graph) {
        FunDecl routine = function.getDeclaration();
        // Functions without a declaration are skipped, and the graph argument is not used.
        if (routine != null) {
            routine.resetSsa();
        }
    }
}
