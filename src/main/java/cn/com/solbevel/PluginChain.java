package cn.com.solbevel;

/**
 * The sink the call-graph builder hands its tasks. A mark sets the flag of the task it names on a
 * function, by the task's index in the builder's list, when that task applies to the function,
 * and queues again a function that was already processed; the other tasks react to it through
 * apply. getPluginIndex holds the index of the task running on this thread.
 */
final class PluginChain implements AnalysisSink {

    private final CallGraphBuilder2 graph;
    private final FunctionWorklist worklist;
    private final AnalysisTask2[] tasks;
    private final ThreadLocal<Integer> pluginIndex = new ThreadLocal<>();

    PluginChain(CallGraphBuilder2 graph, FunctionWorklist worklist, AnalysisTask2[] tasks) {
        this.graph = graph;
        this.worklist = worklist;
        this.tasks = tasks;
    }

    ThreadLocal<Integer> getPluginIndex() {
        return this.pluginIndex;
    }

    @Override
    public void markNonReturning(FunctionDescriptor function) {
        mark(function, CallGraphBuilder2.nonReturningTask);
    }

    @Override
    public void markControlFlow(FunctionDescriptor function) {
        mark(function, CallGraphBuilder2.controlFlowTask);
    }

    private synchronized void mark(FunctionDescriptor function, AnalysisTask2 task) {
        Integer running = this.pluginIndex.get();
        for (int i = 0; i < this.tasks.length; i++) {
            // The mark a task raises of its own kind is the other tasks' to react to, each under
            // its own index, so that the marks they raise in turn draw no further reactions.
            if (running != null && this.tasks[running] == task && i != running) {
                this.pluginIndex.set(i);
                try {
                    this.tasks[i].apply(this, function, task);
                } finally {
                    this.pluginIndex.set(running);
                }
            }
            // A task that does not apply to the function (NonReturning on one already marked
            // non-returning) is not run on it again.
            if (this.tasks[i] != task || !task.isApplicable(function) || this.graph.scheduler.hasFlag(function, i)) {
                continue;
            }
            this.graph.scheduler.setFlag(function, i);
            // A function not processed yet runs every task when it is; one processed before is
            // queued to run the flagged task again.
            if (this.graph.visited.count(function) > 0) {
                this.worklist.push(function);
            }
        }
    }
}
