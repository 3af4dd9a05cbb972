/*
 * Holds two figures for one timer name on one thread: totalTime is exclusive milliseconds while
 * the timer is the top of its thread's stack, and totalSpan is wall milliseconds from its
 * outermost start to its outermost stop. start and stop hand off to the profiler's push and pop
 * and do nothing while profiling is off; close calls stop for try-with-resources. The getters add
 * the time still in progress and read under the timer's monitor, which the profiler also takes
 * when it folds in time.
 */
package cn.com.solbevel;

import java.io.Serializable;

public final class ScopedTimer implements Serializable, AutoCloseable
{
    public final String name;

    private long totalTime;
    private long totalSpan;
    long runStart;
    final ThreadTimers owner;
    volatile boolean running; // Track transitions to avoid double start / stop
    final Profiler registry;

    ScopedTimer(Profiler registry, String name, ThreadTimers owner)
    {
        this.registry = registry;
        this.owner = owner;
        this.name = name;
        this.totalTime = 0;
        this.totalSpan = 0;
        this.runStart = -1;
        this.running = false;
    }

    public ScopedTimer start()
    {
        if (Profiler.enabled)
            registry.pushTimer(this);

        return this;
    }

    public void stop()
    {
        if (!Profiler.enabled)
            return;

        registry.popTimer(this);
    }

    public void close()
    {
        stop();
    }

    public long getTotalTime()
    {
        synchronized(this)
        {
            long totalTime = this.totalTime;
            if (running)
                totalTime += System.currentTimeMillis() - owner.lastStart;

            return totalTime;
        }
    }

    public long getTotalSpan()
    {
        synchronized(this)
        {
            long totalTime = this.totalSpan;
            if (runStart >= 0)
                totalTime += System.currentTimeMillis() - runStart;

            return totalTime;
        }
    }

    public String toString()
    {
        return name;
    }

    /**
     * Adds other's totals minus invoking's when invoking is given; for example, other at 100/150
     * with invoking at 40/60 adds 60 to totalTime and 90 to totalSpan.
     */
    public void accumulate(ScopedTimer other, ScopedTimer invoking)
    {
        assert name.equals(other.name);
        synchronized(this)
        {
            long delta = other.totalTime;
            if (invoking != null)
                delta -= invoking.totalTime;
            totalTime += delta;

            delta = other.totalSpan;
            if (invoking != null)
                delta -= invoking.totalSpan;
            totalSpan += delta;
        }
    }

    final void updateRunning(long now)
    {
        if (running)
        {
            totalTime += now - owner.lastStart;
            owner.lastStart = now;
        }
    }

    final void updateCumulative(long now)
    {
        if (runStart >= 0)
        {
            totalSpan += now - runStart;
            runStart = now;
        }
    }
}
