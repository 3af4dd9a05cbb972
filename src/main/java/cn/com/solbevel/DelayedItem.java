/*
 * Wraps a serializable item with its creation time so it can sit in a queue ordered by Delayed and
 * expire AsyncCache.expiryNanos after creation.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

class DelayedItem<Node extends Serializable> implements Delayed {

    private final long createdNanos;

    private final Node item;

    public Node getItem() {
        return item;
    }

    public DelayedItem(Node item) {
        this.item = item;
        this.createdNanos = System.nanoTime();
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // Remaining time is creation plus expiry minus now, converted to the caller's unit with
        // truncation; e.g. expiry 5 s, created 2 s ago gives 3 s, and it turns negative once
        // expired.
        long d = unit.convert(this.createdNanos + AsyncCache.expiryNanos - System.nanoTime(), TimeUnit.NANOSECONDS);
        return d;
    }

    public int compareDelay(Delayed anOther) {

        if (anOther == this) {
            return 0;
        } else if (anOther instanceof DelayedItem) {

            // Every DelayedItem reads the same static AsyncCache.expiryNanos, so comparing
            // creation times orders them by remaining delay, oldest first.
            DelayedItem x = (DelayedItem)anOther;
            long diff = this.createdNanos - x.createdNanos;
            return diff < 0L ? -1 : (diff > 0L ? 1 : 1);

        } else {
            long diff = this.getDelay(TimeUnit.NANOSECONDS) - anOther.getDelay(TimeUnit.NANOSECONDS);
            return diff == 0L ? 0 : (diff < 0L ? -1 : 1);
        }
    }

    @Override
    public int compareTo(Delayed x) {
        return this.compareDelay(x);
    }
}
