package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

public class ThreadPools {

    /**
     * Counts every call but logs only when the count passes limit, then raises limit by increment.
     * With count 0, limit 100 and increment 100, messages appear at 101, 201 and so on. The lock
     * keeps the test and the raise together, so each threshold is logged once.
     */
    public static void logCounted(String message, AtomicInteger count, String suffix, AtomicInteger limit, int increment) {
        poolLock.lock();
        try {
            int new_count = count.incrementAndGet();
            if (new_count > limit.get()) {
                ProjectLogger.info(message + new_count + suffix);
                limit.addAndGet(increment);
            }
        } finally {
            poolLock.unlock();
        }
    }

    /** Gets the pool size appropriate for the named activity.
     *
     * This is the configured thread count, but at least 1.  NameTableLoading always uses a single thread.
     *
     * @param type symbolic name of the activity.
     * @return pool size to use for that activity.
     */
    public static int poolSize(String type) {
        // A bound high enough that only the configured thread count applies.
        return boundedPoolSize(type, 9_999_999);
    }

    public static int boundedPoolSize(String type, int max_size) {
        // The floor of 1 is applied last, so a zero or negative thread count or max_size still
        // yields one thread.
        int size = Math.min(ScanConfig.getThreadCount(), max_size);
        if ("NameTableLoading".equals(type)) {
            size = 1;
        }
        return Math.max(1, size);
    }

    public static <P> void executeAll(String label, String type, Iterable<P> items, ItemAction<P> cons, ExceptionHandler<P> errs) {
        int pool_size = AnalysisTask.assertionsEnabled ? poolSize(type) : 1;  // Single thread unless the flag is set
        runIterable(label, pool_size, items, cons, errs);
    }

    public static <P> void executeAllPooled(String label, String type, Iterable<P> items, ItemAction<P> cons, ExceptionHandler<P> errs) {
        runIterable(label, poolSize(type), items, cons, errs);
    }

    public static <R extends Runnable> void executeSupplied(String label, String type, Supplier<R> supply, ExceptionHandler<R> errs) {
        runSupplied(label, poolSize(type), supply, errs);
    }

    /**
     * The supplier is called exactly size times on the caller thread before any task starts. The
     * call returns once every task has finished.
     */
    public static <R extends Runnable> void runSupplied(String label, int size, Supplier<R> supply, ExceptionHandler<R> errs) {
        if (size < 1)
            size = 1;

        try (NamedThreadPool serv = new FixedThreadPool(size, label)) {
            try (ScopedTimer poolActive = Profiler.startScope("ThreadPool." + label)) {
                Collection<R> tasks = new ArrayList<>(size);
                for (int i = 0; i < size; ++i) {
                    tasks.add(supply.get());
                }
                ThreadPools.submitAll(serv, tasks, Runnable::run, errs);
            }
        }
    }

    private static <P> void runIterable(String label, int size, Iterable<P> ds, ItemAction<P> cons, ExceptionHandler<P> errs) {
        if (size < 1)
            size = 1;

        try (NamedThreadPool serv = new FixedThreadPool(size, label)) {
            try (ScopedTimer poolActive = Profiler.startScope("ThreadPool." + label)) {
                submitAll(serv, ds, cons, errs);
            }
        }
    }

    /**
     * All items are wrapped on the caller thread before the first submission. Each task's
     * completion is taken once. The first Error or RuntimeException cause seen is rethrown;
     * checked causes are dropped.
     */
    public static <P> void submitAll(NamedThreadPool serv, Iterable<P> items, ItemAction<P> cons, ExceptionHandler<P> errs) {
        Collection<HandledRunnable> work = new ArrayList<>();

        for (P p : items) {
            work.add(new HandledRunnable(p, cons, errs));
        }

        CompletionService cs = new ExecutorCompletionService(serv);

        for (Runnable r : work) {
            cs.submit(r, null);
        }

        for (int n = work.size(); n > 0; --n) {
            try {
                cs.take().get();
            } catch (InterruptedException ie) {
                throw new InterruptedError(ie);
            } catch (CancellationException ce) {
                // Cancelled tasks are ignored
            } catch (ExecutionException ee) {
                // Task failures are normally handled inside the task; unchecked causes are rethrown
                Throwable cause = ee.getCause();
                if (cause instanceof Error) {
                    throw (Error) cause;
                } else if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
            }
        }
    }

    /** Executes a work queue with a maximum number of tasks in flight.
     *
     * While fewer than the given number of tasks are running, items are picked from the chooser and submitted.
     * Whenever a task finishes, the set it returned is offered back to the chooser.  The loop ends when no task
     * is running and the chooser supplies no further item.
     */
    public static <P> void runWorkQueue(String label, int threads, Chooser<P> iter, SetFunction<P> cons, ExceptionHandler<P> errs) {
        if (threads < 1)
            threads = 1;

        // The pool is cached, so the in-flight limit comes from the threads check on items, not
        // from the pool.
        try (NamedThreadPool serv = new CachedThreadPool(label)) {
            CompletionService comp = new ExecutorCompletionService<Set>(serv);

            // Keyed by Future identity. The values are the items now running and are passed to the
            // chooser.
            IdentityHashMap<Future<Set>, P> items = new IdentityHashMap<>(threads);

            while (true) {
                // Fill the free slots
                while (items.size() < threads) {
                    // pick sees the items still running; a null return stops filling until a task
                    // finishes.
                    P next = iter.pick(items.values());
                    if (null != next) {
                        Future<Set> fut = comp.submit(new HandledCallable(cons, next, errs));
                        items.put(fut, next);
                    } else {
                        // No fitting work at the moment
                        break;
                    }
                }

                Profiler.setCounter(label + ".QueuedTasks", iter.size());
                Profiler.setCounter(label + ".RunningTasks", items.size());

                // Ends only when nothing is running after the chooser declined. While tasks run, a
                // null from pick just waits for the next completion.
                if (items.isEmpty()) {
                    break;
                }

                // Wait for a task to finish
                try {
                    Future<Set> fut = comp.take();

                    P client = items.remove(fut);
                    if (null != client) {
                        try {
                            // take returned a completed future, so get does not block. A failed
                            // task yields an empty set from HandledCallable.
                            iter.offer(fut.get());
                        } catch (CancellationException ce) {
                            // Cancelled tasks are ignored
                        } catch (ExecutionException ee) {
                            // Task failures are normally handled in the HandledCallable; unchecked causes are rethrown
                            Throwable cause = ee.getCause();
                            if (cause instanceof Error) {
                                throw (Error) cause;
                            } else if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            }
                        }
                    } else {
                        // Can only happen with a logic error
                        throw new InternalError("Requeueing workqueue management error: " + label);
                    }
                } catch (InterruptedException ie) {
                    throw new InterruptedError(ie);
                }
            }
        }
    }

    /**
     * The caller owns the returned pool and must close it.
     */
    public static NamedThreadPool newPool(String label, String type) {
        return new FixedThreadPool(poolSize(type), label);
    }

    /** Stores the value if the key is absent.
     *
     * @param map shared map for caching data
     * @param key key of value being requested
     * @param value value to be stored when key is not already present
     * @return the value already mapped to the key, or the given value if there was none
     */
    public static <K, V> V getOrPutIfAbsent(ConcurrentMap<K, V> map, K key, V value) {
        // putIfAbsent is atomic, so concurrent callers all receive the value that won.
        V existing = map.putIfAbsent(key, value);
        if (null != existing) {
            return existing;
        }
        return value;
    }

    /**
     * One lock serves every logCounted call, including calls on unrelated counters.
     */
    private static Lock poolLock = new ReentrantLock();
}
