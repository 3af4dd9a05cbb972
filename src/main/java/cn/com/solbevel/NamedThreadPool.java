/*
 * Base thread pool whose threads come from a NamedThreadFactory built from the given prefix. It
 * implements AutoCloseable, so a pool can be used in try-with-resources.
 */
package cn.com.solbevel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class NamedThreadPool extends ThreadPoolExecutor
    implements AutoCloseable
{
    public NamedThreadPool(
        int corePoolSize,
        int maximumPoolSize,
        long keepAliveTime,
        TimeUnit unit,
        BlockingQueue<Runnable> workQueue,
        String namePrefix
    ) {
        super(
            corePoolSize,
            maximumPoolSize,
            keepAliveTime,
            unit,
            workQueue,
            new NamedThreadFactory(namePrefix)
        );
    }


    @Override
    public final void close() {
        shutdownNow();
    }
}
