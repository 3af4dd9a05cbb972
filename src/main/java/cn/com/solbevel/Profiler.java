/*
 * Collects nested per-thread timers and named atomic counters in one shared singleton, then
 * combines them with heap, task, management-bean and optional process listings into a text report.
 * Timers are found or created per thread, and pushTimer and popTimer keep a per-thread stack so
 * that only the innermost timer gains exclusive time, while span runs from a timer's outermost
 * start to its outermost stop. Counter reads and updates do nothing and return 0 while profiling
 * is disabled. buildReport runs the registered reporters first and then appends its sections in a
 * fixed order; startReporter launches a single daemon ReporterThread that calls it every minute.
 * The static lock guards each thread's timer list against readers on other threads.
 */
package cn.com.solbevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.ref.ReferenceQueue;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Nullable;

import cn.com.solbevel.util.ManagementInfoDump;
import cn.com.solbevel.util.PlatformCheck;
import cn.com.solbevel.util.StringBuilderWriter;
import cn.com.solbevel.util.TextUtils;

// Definitions: Timer, Counter, Scoped Timer
//
// Timer - describes a counter that can accumulate time for some identified operation.
//  Timers may be started and stopped.  When stopped they accumulate the running started to
//  stopped in the timer, then are stopped.  Timers are thread specific.  A timer accumulates
//  time for the thread in which it operated.
//
// Counter - describes a simple accumulator with an associated name.  The starting value
//  is 0
//
// Scoped Timer - timer that is started and stopped in a block of code.  Typically the
//  timer is started and stopped in a try-finally sequence.  Nesting of scoped timers
//  is permitted - the temporal values accumulate correctly.
//
public class Profiler implements Serializable
{
    // Static context
    private static final Profiler INSTANCE = new Profiler();

    /**
     * Runnables run in registration order at the start of each report, before any section is
     * appended.
     */
    private static Collection<Runnable> reporters = new ArrayList<Runnable>();

    /**
     * Gates scopes, timer start and stop, counters and the timer and counter report sections;
     * ReporterThread also stops looping once it reads false after a report.
     */
    static boolean enabled = false;
    /**
     * Tracking needs both this flag and enabled, but cleanupTrackedObjects checks only this flag.
     */
    private static boolean trackObjects = false;

    /**
     * Set when INSTANCE is created during class initialization; getElapsedTime measures from it.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * Read and written only inside the synchronized startReporter, so at most one reporter thread
     * is started.
     */
    private static boolean reporterStarted = false;

    /**
     * Shared by RunningTask, which registers and completes tasks, and by buildReport, which prints
     * its summary.
     */
    final static TaskTracker taskTracker = new TaskTracker();

    /**
     * Keyed by thread id; an entry is created the first time a thread asks for a timer.
     */
    private final ConcurrentHashMap<Long, ThreadTimers> threadTimers =
        new ConcurrentHashMap<Long, ThreadTimers>();

    /**
     * Guards every ThreadTimers.allTimers list: additions in findOrCreateTimer and iteration in
     * updateElapsed and getTimerTotals.
     */
    private static final Object lock = new Object();

    /**
     * Column widths used for padding in appendTimerTotals; a name or value already at or past its
     * width gets no padding.
     */
    private static final int NAME_WIDTH = 45;
    private static final int VALUE_WIDTH = 20;

    private static boolean showProcesses = false;

    private static final EnumSet<cn.com.solbevel.util.MXBeanType> reportCategories;
    static
    {
        // Every management bean category except memory manager and runtime is passed to
        // ManagementInfoDump.dump.
        reportCategories =
                EnumSet.complementOf(
                        EnumSet.of(cn.com.solbevel.util.MXBeanType.MEMORY_MANAGER,
                                cn.com.solbevel.util.MXBeanType.RUNTIME));
    }

    /**
     * Counters are created lazily by addCounter and swapCounter when a name is first used.
     */
    private final ConcurrentHashMap<String, AtomicLong> counters = new ConcurrentHashMap<String, AtomicLong>();
    /**
     * The garbage collector enqueues each TrackedReference here once its referent becomes phantom
     * reachable, and cleanupTrackedObjects drains it.
     */
    private static final ReferenceQueue referenceQueue = new ReferenceQueue();
    /**
     * Used as a set that keeps each TrackedReference strongly reachable until it is enqueued and
     * removed.
     */
    private static final ConcurrentHashMap<TrackedReference, TrackedReference> trackedObjects =
            new ConcurrentHashMap<>();

    public static Profiler getInstance()
    {
        // Brings every timer's totals up to the present before handing out the instance.
        INSTANCE.updateElapsed(System.currentTimeMillis());
        return INSTANCE;
    }

    /**
     * For each thread, adds the time since lastStart to the running timer's totalTime and the time
     * since runStart to each open timer's totalSpan, then moves both marks to now so the same
     * interval is not counted twice. It takes the same locks as findOrCreateTimer and markStop.
     */
    private void updateElapsed(long now)
    {
        for (ThreadTimers tt : threadTimers.values())
        {
            synchronized (lock)
            {
                for (ScopedTimer timer : tt.allTimers)
                {
                    synchronized (timer)
                    {
                        timer.updateRunning(now);
                        timer.updateCumulative(now);
                    }
                }
            }
        }
    }

    public static void addReporter(Runnable runnable)
    {
        reporters.add(runnable);
    }

    public static void setEnabled(boolean eName)
    {
        enabled = eName;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static void setTrackObjects(boolean trackObjects)
    {
        Profiler.trackObjects = trackObjects;
    }

    public static String threadDump()
    {
        final StringBuilder builder = new StringBuilder();
        final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();

        // Integer.MAX_VALUE requests full stacks; a thread that ended between the two calls yields
        // a null entry, which the loop skips.
        final ThreadInfo[] infos = threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds(), Integer.MAX_VALUE);

        for (ThreadInfo info : infos)
        {
            if (info != null)
            {
                builder.append(MessageFormat.format("Thread {0} status: {1}\n", info.getThreadName(), info.getThreadState()));
                for (StackTraceElement e : info.getStackTrace())
                {
                    builder.append(MessageFormat.format("\tat {0}\n", e.toString()));
                }
                builder.append("\n");
            }
        }

        return builder.toString();
    }

    private ThreadTimers currentThreadTimers()
    {
        // A new candidate is allocated on every call; putIfAbsent keeps the first one registered
        // for this id, and get returns whichever one is stored.
        final Long threadId = Thread.currentThread().getId();
        threadTimers.putIfAbsent(threadId, new ThreadTimers());
        return threadTimers.get(threadId);
    }

    public static ScopedTimer timer(String name)
    {
        return INSTANCE.findOrCreateTimer(name);
    }

    /**
     * Timers are per thread and per name, so two threads using one name hold distinct ScopedTimer
     * objects that are merged only in getTimerTotals. If putIfAbsent finds an entry already
     * stored, that entry is returned and the new timer is dropped, so each name enters the list
     * once.
     */
    public ScopedTimer findOrCreateTimer(String name)
    {
        final ThreadTimers tt = currentThreadTimers();
        final ConcurrentHashMap<String, ScopedTimer> map = tt.timersByName;
        final List<ScopedTimer> timers = tt.allTimers;
        ScopedTimer timer = map.get(name);
        if (timer == null)
        {
            timer = new ScopedTimer(this, name, tt);
            ScopedTimer existing = map.putIfAbsent(name, timer);
            if (existing != null)
                timer = existing;
            else
            {
                // The list is read by other threads under the same lock.
                synchronized (lock)
                {
                    timers.add(timer);
                }
            }
        }

        return timer;
    }

    /**
     * Sums across threads by name; left is exclusive time and right is span, both including time
     * still in progress. For example, thread A with parse at 30/50 ms and thread B with parse at
     * 20/20 give parse (50, 70).
     */
    public Map<String, Pair<Long, Long>> getTimerTotals()
    {
        synchronized (lock)
        {
            final Map<String, Pair<Long, Long>> targetMap = new HashMap<String, Pair<Long, Long>>();

            for (ThreadTimers tt : threadTimers.values())
            {
                for (ScopedTimer srcTimer : tt.allTimers)
                {
                    Pair<Long, Long> sum = targetMap.get(srcTimer.name);
                    if (sum == null)
                    {
                        sum = Pair.of(0L, 0L);
                    }
                    targetMap.put(srcTimer.name,
                            Pair.of(sum.getLeft() + srcTimer.getTotalTime(),
                                    sum.getRight() + srcTimer.getTotalSpan()));
                }
            }

            return targetMap;
        }
    }

    public ConcurrentHashMap<String, AtomicLong> getCounters()
    {
        // The live map itself is returned, so changes made through it act on the profiler's
        // counters.
        return counters;
    }

    public static Map<String, Long> getCounterValues()
    {
        // A snapshot copy; because iteration over ConcurrentHashMap is weakly consistent, counters
        // added during the loop may or may not appear.
        HashMap<String, Long> vals = new HashMap<String, Long>();
        for (String k : INSTANCE.counters.keySet())
        {
            vals.put(k, INSTANCE.counters.get(k).get());
        }
        return vals;
    }

    public static void appendTimers(StringBuilder b)
    {
        appendTimerTotals(b, INSTANCE);
    }

    /**
     * Writes one line per timer name in alphabetical order, skipping names whose totals are both
     * zero. For example, parse with 65000/125000 gives "parse:" padded to 45 chars, "01:05
     * [65000]" padded to 20, then "02:05 [125000]".
     */
    private static void appendTimerTotals(StringBuilder builder, Profiler reg)
    {
        if (!enabled)
            return;

        Map<String, Pair<Long, Long>> totals = reg.getTimerTotals();
        List<String> names = new ArrayList<String>(totals.keySet());
        Collections.sort(names);
        for (String name : names)
        {
            final Pair<Long, Long> pair = totals.get(name);
            final int start = builder.length();
            final long tt = pair.getLeft();
            final long tc = pair.getRight();

            if ((tt != 0) || (tc != 0))
            {
                builder.append(name);
                builder.append(":");
                for (int i = builder.length() - start; i < NAME_WIDTH; ++i)
                    builder.append(' ');
                final int colBreak = builder.length();
                appendDuration(tt, builder);
                builder.append(" [").append(tt).append("]");
                for (int i = builder.length() - colBreak; i < VALUE_WIDTH; ++i)
                    builder.append(' ');
                appendDuration(tc, builder);
                builder.append(" [").append(tc).append("]");
                builder.append(TextUtils.LINE_SEPARATOR);
            }
        }
    }

    public static void appendElapsedTime(StringBuilder b)
    {
        appendDuration(getElapsedTime(), b);
    }

    public static long getElapsedTime()
    {
        return System.currentTimeMillis() - INSTANCE.startTime;
    }

    /**
     * Formats milliseconds as [hh:]mm:ss and drops the sub-second remainder; hours appear only
     * when nonzero. For example, 3725000 gives hr 1, min 2, sec 5, which prints "01:02:05", while
     * 65000 prints "01:05".
     */
    public static void appendDuration(long duration, StringBuilder builder)
    {
        final long hr = duration / (60 * 60 * 1000);
        final long min = (duration / (60 * 1000)) % 60;
        final long sec = (duration / 1000) % 60;
        if (hr > 0)
        {
            if (hr < 10)
            {
                builder.append('0');
            }
            builder.append(hr).append(':');
        }
        if (min < 10)
        {
            builder.append('0');
        }
        builder.append(min).append(':');
        if (sec < 10)
        {
            builder.append('0');
        }
        builder.append(sec);
    }

    // Pauses the timer on top of the thread's stack, pushes the given timer and starts it.
    // The stack doubles in size when full.
    void pushTimer(ScopedTimer timer)
    {
        final ThreadTimers tt = timer.owner;
        long now = System.currentTimeMillis();

        // An open parent is stopped at now, so that from this point only the new innermost timer
        // gains exclusive time.
        if (tt.depth >= 0)
        {
            markStop(tt.stack[tt.depth], now);

            if (tt.depth + 1 >= tt.stack.length)
            {
                final ScopedTimer[] newStack = new ScopedTimer[tt.stack.length * 2];
                System.arraycopy(tt.stack, 0, newStack, 0, tt.stack.length);
                tt.stack = newStack;
                // Because the clock is read again after the copy, the time spent growing the array
                // falls between the parent's stop and this timer's start and is charged to
                // neither.
                now = System.currentTimeMillis(); // Reset the clock
            }
        }
        ++tt.depth;
        tt.stack[tt.depth] = timer;
        // runStart is set only when the timer is not already open, so a recursive push keeps the
        // first entry's start and span is counted once.
        if (timer.runStart < 0)
        {
            timer.runStart = now;
        }
        markStart(timer, now);
    }

    void popTimer(ScopedTimer timer)
    {
        // Only the top of the stack may be popped; underflow or a mismatched timer trips an
        // assertion and otherwise leaves the stack unchanged.
        final ThreadTimers tt = timer.owner;
        if (tt.depth < 0)
        {
            assert false : "Timer stack underflow.";
        }
        else
        {
            final ScopedTimer top = tt.stack[tt.depth];
            if (top != timer)
            {
                assert false :
                    "Attempting to pop wrong timer.  Attempted to pop: \""
                        + timer.name
                        + "\", Actual top of stack: \""
                        + top.name + "\"";
            }
            else
            {
                final long now = System.currentTimeMillis();

                markStop(top, now);

                // Found the top, now make sure it is the deepest invocation.
                boolean deepest = true;
                // For a recursion such as A, B, A, the inner pop of A finds A lower down and
                // leaves its span running until the outer A is popped.
                for (int i = 0; i < tt.depth; ++i)
                {
                    if (tt.stack[i] == top)
                    {
                        deepest = false;
                        break;
                    }
                }
                if (deepest)
                {
                    top.updateCumulative(now);
                    top.runStart = -1;
                }
                --tt.depth;
                if (tt.depth >= 0)
                {
                    // The parent resumes exclusive time from the same now at which the child
                    // stopped, so no gap is lost or double counted.
                    markStart(tt.stack[tt.depth], now);
                }
            }
        }
    }

    private void markStart(ScopedTimer timer, long now)
    {
        // lastStart lives on the thread's ThreadTimers rather than on the timer, because only the
        // top of a thread's stack runs at any time.
        assert !timer.running;
        timer.owner.lastStart = now;
        timer.running = true;
    }

    private void markStop(ScopedTimer timer, long now)
    {
        assert timer.running;
        // Synchronizing on the timer means getTotalTime and updateElapsed never observe totalTime
        // updated while running is still set.
        synchronized (timer)
        {
            timer.updateRunning(now);
            timer.running = false;
        }
    }

    @Nullable
    public static ScopedTimer startScope(String name)
    {
        if (!enabled)
            return null;

        final ScopedTimer timer = timer(name);
        INSTANCE.pushTimer(timer);
        return timer;
    }

    /**
     * Pops whatever timer is on top rather than a particular one, so start and end calls must nest
     * and only balance when enabled has the same value at both calls.
     */
    public static void endScope()
    {
        if (!enabled)
            return;

        final ThreadTimers tt = INSTANCE.currentThreadTimers();
        final ScopedTimer[] stack = tt.stack;
        if (tt.depth >= 0)
        {
            final ScopedTimer top = stack[tt.depth];
            INSTANCE.popTimer(top);
        }
        else
        {
            assert false : "Timer stack underflow.";
        }
    }

    /**
     * Synchronized on the class so concurrent callers start at most one thread; later calls only
     * log. The thread is a daemon, so it does not keep the JVM running.
     */
    public static synchronized void startReporter()
    {
        if (reporterStarted)
        {
            ProjectLogger.fine(20651, new Object[0]);
        }
        else
        {
            final Thread thr = new ReporterThread("Timer", 1000 * 60); // Log check every 1 minute
            thr.setDaemon(true);
            thr.start();
            reporterStarted = true;
        }
    }

    public static void appendReport(final StringBuilder builder)
    {
        // The writer wraps the same builder, so ManagementInfoDump output lands in place within
        // the report.
        buildReport(builder, new StringBuilderWriter(builder));
    }

    /**
     * Runs each reporter through AnalysisEngine.runGuarded, then appends elapsed time and timers,
     * counters, heap bytes, live compilation stats, the task summary and management beans. Process
     * lists follow only when showProcesses is set and the platform is not Windows. The timer and
     * counter sections print their headers but no rows while profiling is disabled.
     */
    static void buildReport(final StringBuilder builder, final StringBuilderWriter writer)
    {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setGroupingUsed(true);

        for (Runnable reporter : reporters)
            AnalysisEngine.runGuarded(4, 1, reporter);

        builder.append("Timers: (elapsed ");
        Profiler.appendElapsedTime(builder);
        builder.append(")");
        builder.append(PlatformCheck.LINE_SEPARATOR);
        Profiler.appendTimers(builder);

        builder.append(PlatformCheck.LINE_SEPARATOR);
        builder.append("Counters:");
        builder.append(PlatformCheck.LINE_SEPARATOR);
        Profiler.appendCounters(builder);

        builder.append(PlatformCheck.LINE_SEPARATOR);
        builder.append("Heap: [free:] ");
        builder.append(numberFormat.format(Runtime.getRuntime().freeMemory()));
        builder.append(" [max:] ");
        builder.append(numberFormat.format(Runtime.getRuntime().maxMemory()));
        builder.append(" [total:] ");
        builder.append(numberFormat.format(Runtime.getRuntime().totalMemory()));

        builder.append(PlatformCheck.LINE_SEPARATOR);
        CompilationUnit.appendLiveStats(builder);

        builder.append(PlatformCheck.LINE_SEPARATOR);
        Profiler.taskTracker.appendSummary(builder);

        builder.append(PlatformCheck.LINE_SEPARATOR);
        builder.append("MxInfo:");
        builder.append(PlatformCheck.LINE_SEPARATOR);

        ManagementInfoDump.dump(reportCategories, writer);

        // Windows is excluded here, so from this call appendProcessesByCpu and
        // appendProcessesByMem reach only their Unix branches.
        if (showProcesses && !PlatformCheck.isWindows())
        {
            builder.append(PlatformCheck.LINE_SEPARATOR);
            builder.append("Process Information (by %cpu):");
            builder.append(PlatformCheck.LINE_SEPARATOR);
            Profiler.appendProcessesByCpu(builder);

            builder.append(PlatformCheck.LINE_SEPARATOR);
            builder.append("Process Information (by %mem):");
            builder.append(PlatformCheck.LINE_SEPARATOR);
            Profiler.appendProcessesByMem(builder);
            builder.append(PlatformCheck.LINE_SEPARATOR);
        }
    }

    public static void setShowProcesses(boolean showProcesses)
    {
        Profiler.showProcesses = showProcesses;
    }

    private static void appendProcessesByCpu(StringBuilder builder)
    {
        // Linux ps takes the --sort option, while other non-Windows systems get the single-letter
        // flag instead.
        if (PlatformCheck.isWindows())
            appendWindowsTasks(builder, "");
        else if (PlatformCheck.isLinux())
            appendUnixProcesses(builder, "--sort=-pcpu");
        else
            appendUnixProcesses(builder, "-r");
    }

    private static void appendProcessesByMem(StringBuilder builder)
    {
        if (PlatformCheck.isWindows())
            appendWindowsTasks(builder, "");
        else if (PlatformCheck.isLinux())
            appendUnixProcesses(builder, "--sort=-pmem");
        else
            appendUnixProcesses(builder, "-m");
    }

    private static void appendWindowsTasks(StringBuilder builder, String commandOptions)
    {
        // Builds the full tasklist path from the windir environment variable.
        String tasklistHome = System.getenv("windir") + "\\system32\\";
        runProcessList(builder, tasklistHome + "tasklist.exe /v " + commandOptions);
    }

    private static void appendUnixProcesses(StringBuilder builder, String options)
    {
        runProcessList(builder, "ps -o pcpu,pmem,cputime,rss,vsz,args -e " + options);
    }

    /**
     * Reads at most 11 lines of the command's standard output, which for ps is the header plus ten
     * processes. The counter is checked before readLine, so a twelfth line is never read. An
     * IOException from starting or reading appends a marker line instead of propagating, and
     * errors on close are ignored.
     */
    private static void runProcessList(StringBuilder builder, String command)
    {
        BufferedReader reader = null;
        try
        {
            Process ps = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(ps.getInputStream()));
            String line = null;
            int lines = 0;
            while (lines++ < 11 && ((line = reader.readLine()) != null))
            {
                builder.append(line);
                builder.append(PlatformCheck.LINE_SEPARATOR);
            }
        }
        catch (IOException e)
        {
            builder.append(" [Exception: Unable to complete list]");
            builder.append(PlatformCheck.LINE_SEPARATOR);
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    public static long getCounter(String name)
    {
        return INSTANCE.readCounter(name);
    }

    /**
     * Returns 0 both when disabled and for an unknown name, so a missing counter reads the same as
     * one holding zero.
     */
    public long readCounter(String name)
    {
        if (!enabled)
            return 0;

        final AtomicLong value = counters.get(name);
        if (value == null)
        {
            return 0;
        }
        else
        {
            return value.get();
        }
    }

    public static long addToCounter(String name, long delta)
    {
        return INSTANCE.addCounter(name, delta);
    }

    /**
     * Lock-free: an existing counter is added to atomically; otherwise a counter seeded with delta
     * is inserted, and if another thread inserted first, delta is added to that counter instead.
     * For example, two racing adds of 3 to a missing name return 3 and 6 in some order.
     */
    private long addCounter(String name, long delta)
    {
        if (!enabled)
            return 0;

        AtomicLong value = counters.get(name);
        if (value != null)
        {
            return value.addAndGet(delta);
        }
        else
        {
            value = new AtomicLong(delta);
            AtomicLong previous = counters.putIfAbsent(name, value);
            if (previous != null)
            {
                return previous.addAndGet(delta);
            }
        }

        // Newly created counter holds exactly the delta.
        return delta;
    }

    public static long setCounter(String name, long value)
    {
        return INSTANCE.swapCounter(name, value);
    }

    /**
     * Returns the previous value. A new name gets a counter holding value and returns -1, while an
     * insert that loses the race swaps into the winning counter.
     */
    private long swapCounter(String name, long value)
    {
        if (!enabled)
            return 0;

        final AtomicLong firstVal = counters.get(name);
        if (firstVal != null)
        {
            return firstVal.getAndSet(value);
        }
        else
        {
            final AtomicLong nextVal = new AtomicLong(value);
            final AtomicLong secondVal = counters.putIfAbsent(name, nextVal);
            if (secondVal != null)
            {
                return secondVal.getAndSet(value);
            }
        }
        return -1;
    }

    public static long incrementCounter(String name)
    {
        return addToCounter(name, 1);
    }

    public static long decrementCounter(String name)
    {
        return addToCounter(name, -1);
    }

    /**
     * Each call increments name.Created and name.Live and registers a phantom reference. After the
     * object is collected, cleanupTrackedObjects decrements name.Live, so Live falls only when
     * cleanup runs.
     */
    public static void trackObject(Object obj, String name)
    {
        if (enabled && trackObjects) {
            incrementCounter(name + ".Created");
            incrementCounter(name + ".Live");
            final TrackedReference ref = new TrackedReference(obj, referenceQueue, name);
            trackedObjects.putIfAbsent(ref, ref);
        }
    }

    public static void cleanupTrackedObjects()
    {
        TrackedReference weakRef = null;
        if (trackObjects) {
            // poll does not block and returns null once the queue is empty, which ends the drain.
            while ((weakRef = (TrackedReference) referenceQueue.poll()) != null) {
                trackedObjects.remove(weakRef);
                decrementCounter(weakRef.name + ".Live");
            }
        }
    }

    /**
     * Drains collected objects first so that the .Live counters are current, then prints the
     * counters sorted by name with grouped digits, followed by the primary NameTable context stats
     * when one exists. Prints nothing while disabled.
     */
    public static void appendCounters(StringBuilder b)
    {
        final NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setGroupingUsed(true);
        if (!enabled)
            return;

        cleanupTrackedObjects();

        final ArrayList<String> names = new ArrayList<String>(INSTANCE.counters.keySet());

        while (names.remove(null)); // Strip all null names

        Collections.sort(names);
        for (String name : names)
        {
            Number value = INSTANCE.counters.get(name);
            if (value == null)
                value = INSTANCE.counters.get(name);
            b.append(name).append(": ").append(numberFormat.format(value)).append(PlatformCheck.LINE_SEPARATOR);
        }
        if (NameTable.getPrimaryContext() != null)
            NameTable.getPrimaryContext().dumpStats(b, numberFormat);
    }
}
