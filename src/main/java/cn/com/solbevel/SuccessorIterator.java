/*
 * Adapts a successor collection to a plain Iterator over Object, treating a null collection as
 * having no successors.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * The successors of one node that a strongly connected component search has still to follow.
 */
class SuccessorIterator implements Iterator<Object> {
    private final Iterator<?> successors;

    SuccessorIterator(Collection<?> successors) {
        this.successors = successors == null ? Collections.emptyIterator() : successors.iterator();
    }

    @Override
    public boolean hasNext() {
        return this.successors.hasNext();
    }

    @Override
    public Object next() {
        // remove is not overridden, so it throws UnsupportedOperationException as the Iterator
        // default does.
        return this.successors.next();
    }
}
