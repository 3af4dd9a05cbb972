/*
 * Counts completed tasks and their total milliseconds, keeps the fifteen longest completed
 * entries, and holds the tasks still running so summaries can include them. RunningTask calls
 * addRunning and complete, and Profiler.buildReport calls appendSummary. All three methods are
 * synchronized on the tracker.
 */
package cn.com.solbevel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.PlatformCheck;

class TaskTracker
{
    private final static int MAX_LONGEST = 15;

    private final Set<RunningTask> running = new VisitedSet<RunningTask>();
    private final List<TimedEntry> completed = new ArrayList<TimedEntry>(MAX_LONGEST + 1);
    private long totalMillis = 0;
    private long completedCount = 0;

    synchronized void addRunning(@NotNull RunningTask task)
    {
        running.add(task);
    }

    /**
     * The list is kept sorted longest first; once a sixteenth entry is added, the shortest, at
     * index 15, is dropped.
     */
    final synchronized void complete(@NotNull RunningTask task)
    {
        final TimedEntry completedTask = new TimedEntry(task.label, System.currentTimeMillis() - task.startTime);
        totalMillis += completedTask.elapsed;
        ++completedCount;
        running.remove(task);

        completed.add(completedTask);
        Collections.sort(completed);
        if (completed.size() > MAX_LONGEST)
            completed.remove(MAX_LONGEST);
    }

    /**
     * Running tasks are listed with their elapsed time so far and sorted together with completed
     * ones before the first fifteen are printed, so a task running for 9000 ms ranks above a
     * completed 5000 ms one.
     */
    synchronized void appendSummary(@NotNull final StringBuilder builder)
    {
        final NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setGroupingUsed(true);
        builder.append("Task information").append(PlatformCheck.LINE_SEPARATOR);
        builder.append("  Completed count:     ").append(numberFormat.format(completedCount)).append(PlatformCheck.LINE_SEPARATOR);
        builder.append("  Completed time (ms): ").append(numberFormat.format(totalMillis)).append(PlatformCheck.LINE_SEPARATOR);

        List<TimedEntry> allCompleted = new ArrayList<TimedEntry>(completed.size() + running.size());
        allCompleted.addAll(completed);

        if (!running.isEmpty())
        {
            long now = System.currentTimeMillis();
            for (RunningTask task : running)
                allCompleted.add(new TimedEntry("** running ** " + task.label, now - task.startTime));
        }

        builder.append("Longest tasks (ms):").append(PlatformCheck.LINE_SEPARATOR);

        Collections.sort(allCompleted);
        for (int i = 0; i < allCompleted.size() && i < MAX_LONGEST; ++i)
            builder.append(allCompleted.get(i).toString()).append(PlatformCheck.LINE_SEPARATOR);
    }
}
