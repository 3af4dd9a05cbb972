/*
 * Serializes nodes away from the caller's thread and folds repeated submits of one node into a
 * single pending job. submit records each node in a map and in a DelayQueue, and swaps a
 * still-queued item for a new one. The daemon worker started by start() polls expired items and
 * hands each node to the subclass's serialize. When the queue reaches its limit, submitting
 * threads also take and process one node, so serialize can run on several threads at once. A
 * failed node is either resubmitted or added to a set that submit and processing skip from then
 * on.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.ConcurrentModificationException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 需要在另一个线程序列化的抽象基类。
 */
public abstract class AsyncCache<Node extends Serializable> implements Runnable {
    /**
     * 250 ms in nanoseconds. It is the worker's poll timeout, so an idle worker rechecks the
     * stopped flag at least this often.
     */
    static final long expiryNanos = TimeUnit.NANOSECONDS.convert(250, TimeUnit.MILLISECONDS);
    /**
     * Once the queue holds this many items, pollNext takes the head at once without waiting for
     * its delay.
     */
    private static final int queueLimit = 190;

    /**
     * Maps each pending node to its current queue item so that a resubmit can find and replace it.
     * The entry is removed when the item is polled.
     */
    private ConcurrentMap<Node, DelayedItem<Node>> entries = new ConcurrentHashMap<>(512);
    private DelayQueue<DelayedItem<Node>> expiryQueue = new DelayQueue<>();
    /**
     * Nodes whose serialization failed for good. submit and processNode both check this set, so
     * these nodes are never tried again.
     */
    private Set<Node> failedNodes = new SynchronizedPersistentSet<>();

    private volatile boolean stopped;
    private Thread worker;
    private String threadName;

    private AtomicInteger writeCount;
    private AtomicInteger readCount;

    public boolean isStopped() {
        return stopped;
    }

    public AsyncCache(String threadName) {
        this.threadName = threadName;

        writeCount = new AtomicInteger();
        readCount = new AtomicInteger();
    }

    public void start() {
        // Requests a 16 MiB stack (16777216 bytes) for the worker. As a daemon thread it does not
        // keep the JVM alive.
        worker = new Thread(null, this, threadName, 16777216L);
        worker.setDaemon(true);
        worker.start();
    }

    public void stop() {
        worker = null;
        stopped = true;
    }

    @Override
    public void run() {
        // Each pass blocks for up to expiryNanos, so the volatile flag set by stop() is noticed
        // after at most one timeout plus any serialization in progress.
        while (!stopped) {
            Node out = pollNext(true);
            if (out != null) {
                processNode(out);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Node pollNext(boolean wait) {
        DelayedItem<Node> item = null;
        Node out = null;

        // At or above the limit, peek returns the earliest item even if its delay has not expired.
        // If another thread already took that item, remove fails and no node is returned.
        if (expiryQueue.size() >= queueLimit) {
            item = expiryQueue.peek();
            if (!expiryQueue.remove(item)) {
                item = null;
            }
        }
        else if (wait) {
            try {
                // Returns null if no item expires within the timeout. An interrupt is logged and
                // also leaves item null.
                item = expiryQueue.poll(expiryNanos, TimeUnit.NANOSECONDS);
            }
            catch (InterruptedException e) {
                LoggerHolder.getLogger().info(threadName + "缓存线程被中断", e);
            }
        }

        if (item != null) {
            out = item.getItem();
            // Dropping the map entry lets the next submit of this node start a new item.
            DelayedItem<Node> removed = entries.remove(out);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private void enqueue(Node node) {
        entries.compute(
                node, (k, v) -> {
                    // A new item is queued for a first submit, or when the old item was still
                    // queued and could be removed. If another thread had already polled the old
                    // item, returning null deletes the mapping and nothing is queued.
                    if (v == null || expiryQueue.remove(v)) {
                        DelayedItem<Node> di = new DelayedItem<Node>(node);
                        expiryQueue.offer(di);
                        return di;
                    }
                    return null;
                }
        );

        // 将条目出队并开始一些工作
        Node out = pollNext(false);
        // Non-null only when the queue had reached queueLimit. In that case the submitting thread
        // serializes one node itself, possibly while the worker serializes another.
        if (out != null) {
            processNode(out);
        }
    }

    public abstract void serialize(Node node);

    private void processNode(Node node) {
        if (failedNodes.contains(node)) {
            return;
        }
        try {
            serialize(node);
        }
        catch (ConcurrentModificationException e) {
            // Concurrent modification is treated as transient, so the node is resubmitted instead
            // of being marked failed.
            LoggerHolder.getLogger().error(threadName + "缓存序列化多线程异常", e);
            submit(node);
        }
        catch (RuntimeException e) {
            // Any other runtime exception, a stack overflow or any other throwable marks the node
            // as failed for good.
            LoggerHolder.getLogger().error(threadName + "缓存序列化失败", e);
            markFailed(node);
        }
        catch (OutOfMemoryError e) {
            // After an out-of-memory error the node is resubmitted for a later try, and the error
            // is then passed to the analysis engine.
            LoggerHolder.getLogger().error(threadName + "缓存序列化内存溢出", e);
            submit(node);
            AnalysisEngine.getInstance().handleOutOfMemory(e);
        }
        catch (StackOverflowError e) {
            LoggerHolder.getLogger().error(threadName + "缓存序列化堆栈溢出", e);
            markFailed(node);
        }
        catch (Throwable e) {
            LoggerHolder.getLogger().error(threadName + "缓存序列化堆栈异常", e);
            markFailed(node);
        }
    }

    public void submit(Node node) {
        if (stopped)
            return;
        if (failedNodes.contains(node))
            return;

        enqueue(node);
    }

    private void markFailed(Node node) {
        failedNodes.add(node);
    }
}
