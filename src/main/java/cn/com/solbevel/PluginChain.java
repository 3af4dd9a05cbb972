/*
 * Funnels both mark requests through one synchronized method that updates the scheduler's per-task
 * flags and the worklist, then fans the mark out to every task. The thread-local index is how a
 * task's apply learns which task raised the mark. A caller must set it before marking for the
 * fan-out to happen, since a null index skips the loop entirely.
 */
package cn.com.solbevel;

import java.util.Arrays;

/**
 * The sink the call-graph builder hands its tasks. A mark sets the flag of the task it names on a
 * function, by the task's index in the builder's list, when that task applies to the function or
 * is the control-flow task, and queues again a function that was already processed; a mark whose
 * flag is already set does nothing more. Each task then reacts to the mark through apply, whose
 * third argument is the task that raised it: the one running on this thread, whose index
 * getPluginIndex holds.
 */
final class PluginChain implements AnalysisSink {

    private final CallGraph graph;
    private final FunctionWorklist worklist;
    private final FunctionAnalysisTask[] tasks;
    /**
     * Unset until a caller sets it; while it is unset on a thread, marks from that thread only set
     * flags and queue functions.
     */
    private final ThreadLocal<Integer> pluginIndex = new ThreadLocal<>();

    PluginChain(CallGraph graph, FunctionWorklist worklist, FunctionAnalysisTask[] tasks) {
        this.graph = graph;
        this.worklist = worklist;
        this.tasks = tasks;
    }

    ThreadLocal<Integer> getPluginIndex() {
        return this.pluginIndex;
    }

    @Override
    public void markNonReturning(FunctionDescriptor function) {
        mark(function, CallGraph.nonReturningTask);
    }

    @Override
    public void markControlFlow(FunctionDescriptor function) {
        mark(function, CallGraph.controlFlowTask);
    }

    /**
     * Synchronized on the chain; because Java monitors are reentrant, an apply called from the
     * loop below may mark again on the same thread.
     */
    private synchronized void mark(FunctionDescriptor function, FunctionAnalysisTask task) {
        // Searches the task array by equals; the position found doubles as the flag index in the
        // scheduler.
        int index = Arrays.asList(this.tasks).indexOf(task);
        if (this.graph.scheduler.hasFlag(function, index)) {
            return;
        }
        // A task that does not apply to the function (NonReturning on one already marked
        // non-returning) is not run on it again; the control-flow task, which applies to none,
        // runs only through its flag.
        if (task.isApplicable(function) || task == CallGraph.controlFlowTask) {
            this.graph.scheduler.setFlag(function, index);
            // A function not processed yet runs every task when it is; one processed before is
            // queued to run the flagged task again.
            if (this.graph.visited.count(function) > 0) {
                this.worklist.push(function);
            }
        }
        Integer running = this.pluginIndex.get();
        // With no running task recorded on this thread, the loop body never runs.
        for (int i = 0; running != null && i < this.tasks.length; i++) {
            // Each task reacts, under its own index, to the mark the running task raised.
            this.pluginIndex.set(i);
            try {
                this.tasks[i].apply(this, function, this.tasks[running]);
            } finally {
                // Restoring in finally keeps the outer task's index even if apply throws, so later
                // marks name the right raising task.
                this.pluginIndex.set(running);
            }
        }
    }
}
