/*
 * Analysis task whose kind is a ControlFlowGraphAction; isApplicable returns false for every
 * function, and apply forwards results by comparing the incoming task with CallGraph's two shared
 * task instances.
 */
package cn.com.solbevel;

class ControlFlowGraphTask extends FunctionAnalysisTask {
    ControlFlowGraphTask(String name) {
        super(name);
    }

    /**
     * Created during construction, with this task as its owner.
     */
    private final TaskType kind = new ControlFlowGraphAction(this);

    @Override
    public TaskType getKind() {
        return this.kind;
    }

    @Override
    public boolean isApplicable(FunctionDescriptor function) {
        return false;
    }

    @Override
    public void apply(AnalysisSink sink, FunctionDescriptor function, FunctionAnalysisTask task) {
        // This is an identity comparison, so only the exact CallGraph.controlFlowTask instance
        // matches.
        if (task == CallGraph.controlFlowTask) {
            sink.markControlFlow(function);
        }
        // When the incoming task is the non-returning one, every out-neighbor of the function is
        // marked non-returning in the sink.
        if (task == CallGraph.nonReturningTask) {
            for (FunctionDescriptor neighbor : function.getOutNeighbors()) {
                sink.markNonReturning(neighbor);
            }
        }
    }
    
    @Override
	public void finish() {
	}
    
}
