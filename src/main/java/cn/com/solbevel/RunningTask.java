/*
 * Marks one analysis task as running from construction until close, registering it with the shared
 * TaskTracker so reports show its elapsed time. The label combines the task label with the
 * function or type name, and close only completes the task the first time it is called, so an
 * extra call cannot count it twice.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public class RunningTask implements AutoCloseable
{
    final String label;
    final long startTime;
    private boolean closed = false;

    public RunningTask(@NotNull FunctionDescriptor mi, @NotNull AnalysisTask task)
    {
        this("[" + task.getLabel() + "]: " + mi.getUniqueName());
    }

    public RunningTask(@NotNull TypeMeta ti, @NotNull AnalysisTask task)
    {
        this("[" + task.getLabel() + "]: " + ti.getRawName());
    }

    private RunningTask(@NotNull String label)
    {
        this.label = label;
        startTime = System.currentTimeMillis();
        Profiler.taskTracker.addRunning(this);
    }

    public void close()
    {
        if (!closed)
        {
            closed = true;
            Profiler.taskTracker.complete(this);
        }
    }

    @Override
    public String toString()
    {
        return label;
    }
}
