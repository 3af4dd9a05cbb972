/*
 * Analysis task paired with NonReturningAction; it applies to functions that Checks.isSafe rejects
 * and, when handed CallGraph.controlFlowTask, marks such functions for control flow.
 */
package cn.com.solbevel;

class NonReturningTask extends FunctionAnalysisTask {
    NonReturningTask(String name) {
        super(name);
    }

    private final TaskType kind = new NonReturningAction(this);

    @Override
    public TaskType getKind() {
        return this.kind;
    }

    @Override
    public boolean isApplicable(FunctionDescriptor function) {
        return !Checks.isSafe(function);
    }

    @Override
    public void apply(AnalysisSink sink, FunctionDescriptor function, FunctionAnalysisTask task) {
        if (task == CallGraph.controlFlowTask) {
            // Safe functions are left unmarked, which matches the isApplicable test.
            if (Checks.isSafe(function)) {
                return;
            }
            sink.markControlFlow(function);
        }
    }
    
    @Override
	public void finish() {
	}
    
}
