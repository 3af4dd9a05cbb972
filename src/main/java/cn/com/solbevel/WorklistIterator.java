/*
 * Reads the owner's queue field directly, so each call reflects what the queue holds at that
 * moment. next returns nextNode's result as an Object for the raw Iterator, and remove keeps
 * Iterator's default, which throws UnsupportedOperationException.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A destructive iterator: each step removes the head of the owner's queue, so a second iteration
 * sees only targets added since.
 */
class WorklistIterator implements Iterator {
    final NodeWorklist owner;

    WorklistIterator(NodeWorklist owner) {
        this.owner = owner;
    }

    @Override
    public boolean hasNext() {
        return !this.owner.queue.isEmpty();
    }

    /**
     * Throws NoSuchElementException when the queue is empty.
     */
    public ResolutionTarget nextNode() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        } else {
            return this.owner.queue.remove();
        }
    }

    @Override
    public Object next() {
        return this.nextNode();
    }
}
