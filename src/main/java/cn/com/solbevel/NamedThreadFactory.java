/*
 * Creates threads in one group owned by the factory, named from the pool name plus a running
 * number from 1; for example, pool scan gives scan-thread-1, then scan-thread-2.
 */
package cn.com.solbevel;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public class NamedThreadFactory implements ThreadFactory {

    /**
     * The atomic counter keeps names distinct when threads are created concurrently.
     */
    private final AtomicInteger counter = new AtomicInteger(1);
    private final ThreadGroup group;
    private final String prefix;

    public NamedThreadFactory(String threadPoolName) {
        this.prefix = threadPoolName + "-thread-";
        this.group = new ThreadGroup("prefix");
    }

    @Override
    public Thread newThread(@NotNull Runnable r) {
        // A stack size of 0 leaves the stack size to the JVM default.
        return new Thread(this.group, r, this.prefix + this.counter.getAndIncrement(), 0L);
    }

}
