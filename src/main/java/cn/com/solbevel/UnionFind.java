/*
 * A disjoint-set node meant to be subclassed by its own element type S, so root and iteration
 * return S instances. Each set has one root that owns its rank and element count, and every member
 * is also threaded on a singly linked list that runs from the root through next to the root's
 * tail. findRoot compresses paths, union merges two roots and splices their lists, and iteration
 * walks the root's list.
 */
package cn.com.solbevel;

import java.util.Iterator;

public class UnionFind<S extends UnionFind<S>> implements Iterable<S> {
    private UnionFind<S> parent = null;
    UnionFind<S> next = null;
    UnionFind<S> tail = this;

    private int rank = 0;
    private int elementCount = 1;

    public S root() {
        return cast(findRoot());
    }

    public int size() {
        // Only the root's elementCount is kept current; the counts of other nodes go stale after a
        // union.
        return findRoot().elementCount;
    }

    // Union by rank; the members of a set are chained from the root through next, ending at the root's tail.
    public void union(UnionFind<S> other) {
        UnionFind<S> thisRoot = findRoot();
        UnionFind<S> otherRoot = other.findRoot();
        if (thisRoot == otherRoot) { return; }
        if (thisRoot.rank < otherRoot.rank) {
            thisRoot.parent = otherRoot;
            otherRoot.tail.next = thisRoot;
            // Appending this set's whole list after other's tail keeps every member reachable from
            // the new root.
            otherRoot.tail = thisRoot.tail;
            otherRoot.elementCount += thisRoot.elementCount;
        } else {
            otherRoot.parent = thisRoot;
            thisRoot.tail.next = otherRoot;
            thisRoot.tail = otherRoot.tail;
            if (thisRoot.rank == otherRoot.rank) {
                // Equal ranks grow by one; e.g. two fresh singletons give a root of rank 1 whose
                // list is this then other, with count 2.
                thisRoot.rank++;
            }
            thisRoot.elementCount += otherRoot.elementCount;
        }
    }

    @Override
    public Iterator<S> iterator() {
        return new MemberIterator(this, this.cast(findRoot()));
    }

    public boolean isSingleton() {
        // A node with no parent and no successor has never been joined to another set.
        if (parent == null && next == null)
            return true;
        else
            return false;
    }

    private UnionFind<S> findRoot() {
        // On the way back, each node on the path is repointed straight at the root, which shortens
        // later finds.
        if (parent == null)
            return this;
        else
            return parent = parent.findRoot();
    }

    final S cast(UnionFind<S> node) {
        return (S) node;
    }
}
