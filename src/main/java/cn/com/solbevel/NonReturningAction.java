/*
 * Per-function action for the non-returning task: if no basic block in the function's graph ends
 * with a TerminalStatement, the function is recorded as non-returning in the engine's phase
 * progress and in the sink.
 */
package cn.com.solbevel;

class NonReturningAction extends ScopeTaskType {
    final NonReturningTask owner;

    NonReturningAction(NonReturningTask task) {
        super();
        this.owner = task;
    }

    @Override
    public void apply(AnalysisSink sink, FunctionDescriptor function, Graph graph) {
        if (!containsBlockingCall(graph)) {
            ProjectLogger.finest("Marked " + function.getName() + " as non-returning");
            // Progress is stored under CallGraph.nonReturningKey before the sink is told.
            AnalysisEngine.getInstance().getPhaseProgress().put(CallGraph.nonReturningKey, function, Boolean.TRUE);
            sink.markNonReturning(function);
        }
    }

    private boolean containsBlockingCall(Graph graph) {
        // Stops at the first block whose last instruction is a TerminalStatement; a graph with no
        // blocks yields false.
        for (BasicBlock bb : graph) {
            if (bb.getLastInsn() instanceof TerminalStatement) {
                return true;
            }
        }
        return false;
    }
}
