/*
 * Runs BasicSerializer's write path on a pool thread so callers of serialize return at once. Each
 * serialize call made before close adds an (items, provider) pair to a shared FIFO queue and
 * submits one task that takes one pair, so a task may write a pair queued by another call. The
 * closed flag is checked before queuing, before taking and before writing, so close discards any
 * batch not yet written and then waits for running tasks.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

public class AsyncSerializer extends BasicSerializer {

    private final LinkedBlockingQueue<Pair<List<? extends Serializable>, StreamProvider>> queue;

    private final ExecutorService executor;

    private final AtomicBoolean closed = new AtomicBoolean();


    public AsyncSerializer(@NotNull String target) {
        super(target);
        // Set before the pool is built, since the pool is named with it, and read by
        // BasicSerializer when it logs errors.
        label = "AsynchronousSerializer for " + target;
        queue = new LinkedBlockingQueue<>();
        executor = ThreadPools.newPool(label, "AsynchronousSerializer");
    }

    @Override
    public void serialize(List<? extends Serializable> items, StreamProvider targetBroker) {
        if (!closed.get()) {
            enqueue(items, targetBroker);
        }
    }

    private void enqueue(List<? extends Serializable> items, StreamProvider targetBroker) {
        queue.add(Pair.of(items, targetBroker));
        executor.submit(() -> {
            if (!closed.get() && !queue.isEmpty()) {
                final Pair<List<? extends Serializable>, StreamProvider> pair;
                try {
                    pair = queue.take();
                } catch (InterruptedException e) {
                    throw new InterruptedError(e);
                }
                if (!closed.get()) {
                    try {
                        // An OutOfMemoryError shrinks the pool to one thread and requeues the same
                        // batch at the back of the queue. Core size is lowered first because
                        // setMaximumPoolSize rejects a maximum below the core size. Other
                        // exceptions, such as UncheckedIOException from the write, are logged and
                        // the batch is dropped.
                        serializeNow(pair);
                    } catch (OutOfMemoryError oom) {
                        ((ThreadPoolExecutor)executor).setCorePoolSize(1);
                        ((ThreadPoolExecutor)executor).setMaximumPoolSize(1);
                        this.enqueue(pair.getLeft(), pair.getRight()); // requeue
                        ProjectLogger.fine(20701);
                    } catch (Exception e) {
                        logError("exception in AsynchronousSerializer", e);
                    }
                }
            }
        });
    }

    @Override
    public void close() {
        closed.set(true);
        try {
            executor.shutdown();
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new InterruptedError(e);
        }
    }

    private void serializeNow(Pair<List<? extends Serializable>, StreamProvider> pair) {
        super.serialize(pair.getLeft(), pair.getRight());
    }
}
