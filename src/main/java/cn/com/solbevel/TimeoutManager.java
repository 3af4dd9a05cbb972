/*
 * Runs one-shot timeouts on a single shared Timer and remembers each listener's pending task so it
 * can be cancelled. schedule wraps the listener in a TimeoutTask and registers it by reference
 * identity. cancel removes that entry, cancels the task, and can optionally purge cancelled tasks
 * from the timer queue.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Timer;

public class TimeoutManager {

    public static final long SECOND_MS = 1000L;
    public static final long MINUTE_MS = 60L * SECOND_MS;
    public static final long HOUR_MS = 60L * MINUTE_MS;

    public static void schedule(TimeoutListener listener, long ms) {
        TimeoutTask task = new TimeoutTask(listener);
        // With assertions enabled, scheduling a listener that still has an entry fails. Entries
        // are removed only by cancel, not when the task fires.
        assert (!timeouts.containsKey(listener));
        timeouts.put(listener, task);
        timer.schedule(task, ms);
    }

    public static void cancel(TimeoutListener listener, boolean flush) {
        TimeoutTask task = timeouts.remove(listener);
        if (task != null) {
            task.cancel();
        }
        if (flush) {
            // purge drops cancelled tasks from the timer queue now instead of leaving them until
            // their scheduled time.
            timer.purge();
        }
    }

    /**
     * A daemon timer thread, so pending timeouts do not keep the JVM alive.
     */
    private static final Timer timer = new Timer("time out control", true);
    /**
     * Identity keys mean listeners are matched by reference, not equals; the synchronized wrapper
     * lets schedule and cancel run from different threads.
     */
    private static final Map<TimeoutListener, TimeoutTask> timeouts = Collections
            .synchronizedMap(new IdentityHashMap<TimeoutListener, TimeoutTask>());

}
