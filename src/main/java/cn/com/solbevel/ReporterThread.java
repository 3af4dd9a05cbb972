package cn.com.solbevel;

import cn.com.solbevel.util.StringBuilderWriter;

/**
 * Background thread that logs a full Profiler report every interval milliseconds.
 */
class ReporterThread extends Thread
{
    private final long interval;

    ReporterThread(String name, long interval)
    {
        super(name);
        this.interval = interval;
    }

    public void run()
    {
        final StringBuilder builder = new StringBuilder();
        try (StringBuilderWriter writer = new StringBuilderWriter(builder))
        {
            boolean shouldRun = true;
            while (shouldRun)
            {
                // The builder and writer are allocated once, up front.  Out of memory
                // errors are swallowed in the loop so that they don't end it.
                try
                {
                    try
                    {
                        // Sleeps before each report, so the first report appears one interval
                        // after start. An interrupt here restores the flag and ends the loop.
                        Thread.sleep(interval);
                    }
                    catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                        break;
                    }

                    builder.setLength(0);
                    Profiler.buildReport(builder, writer);
                    ProjectLogger.severe(builder.toString());

                    // Checked after each report, so disabling profiling or interrupting stops the
                    // thread once its current report is logged.
                    shouldRun = Profiler.enabled && !isInterrupted();
                }
                catch (OutOfMemoryError t)
                {
                    // Nothing useful can be done - keep the loop alive.
                }
            }
        }
        catch (Throwable t)
        {
            // Any other error ends the thread and is logged.
            ProjectLogger.fine(20652, t, new Object[0]);
        }
    }
}
