/*
 * Iterates the members of one union-find set by following next links from the node it is given,
 * which UnionFind passes as the set's root. prev, current and next record the position so remove
 * can splice the current node out of the chain. Every returned node goes through owner's cast to
 * the element type.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.NoSuchElementException;

class MemberIterator implements Iterator {
    private UnionFind head;
    private UnionFind prev;
    private UnionFind current;
    private UnionFind next;

    final UnionFind owner;

    MemberIterator(UnionFind owner, UnionFind node) {
        this.owner = owner;
        this.prev = this.current = null;
        this.next = this.head = node;
    }

    @Override
    public boolean hasNext() {
        if (next != null)
            return true;
        else
            return false;
    }

    public UnionFind nextNode() {
        if (next == null)
            throw new NoSuchElementException();
        prev = current;
        current = next;
        // next is advanced before returning, so hasNext depends only on whether the chain
        // continues.
        next = next.next;
        return owner.cast(current);
    }

    @Override
    public void remove() {
        if (prev != null) {
            // Linking prev to next drops current; if current was the last node, head's tail moves
            // back to prev so later unions append after the right node.
            prev.next = next;
            if (next == null)
                head.tail = prev;
            current = prev;
            prev = null;
        }
    }

    @Override
    public Object next() {
        return nextNode();
    }
}
