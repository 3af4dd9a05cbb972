/*
 * Builds a sequence of labeled nodes by splicing each new node in at a tracked position instead of
 * appending it. Only insertAndAdvance, and addAll through it, moves that position, and the
 * position only ever moves forward.
 */
package cn.com.solbevel;

import java.util.LinkedList;

/**
 * A node list with an insertion cursor. Nodes are inserted at the cursor, not at the end.
 */
public class CursorNodeList implements Cloneable
{
    private LinkedList<AbstractLabeledNode> items;
    /**
     * The index at which the next node is inserted.
     */
    private int cursor;

    public CursorNodeList() {
        this.items = new LinkedList<AbstractLabeledNode>();
        this.cursor = 0;
    }

    /**
     * Example: with [a, c] and the cursor at 1, inserting b gives [a, b, c] and moves the cursor
     * to 2, so the next node lands after b.
     */
    public void insertAndAdvance(final AbstractLabeledNode n) {
        this.items.add(this.cursor++, n);
    }

    /**
     * The cursor does not move, so repeated calls leave the nodes in reverse call order.
     */
    public void insert(final AbstractLabeledNode n) {
        this.items.add(this.cursor, n);
    }

    /**
     * Returns a snapshot, so later changes to the list do not show in the array.
     */
    public AbstractLabeledNode[] toArray() {
        final AbstractLabeledNode[] result = new AbstractLabeledNode[this.items.size()];
        this.items.toArray(result);
        return result;
    }

    public int size() {
        return this.items.size();
    }

    public int getCursor() {
        return this.cursor;
    }

    @Override
    public Object clone() {
        // Nodes are deep-copied through clone, but the copy's cursor starts at 0.
        final CursorNodeList l2 = new CursorNodeList();
        for (final AbstractLabeledNode n : this.items) {
            final AbstractLabeledNode m = (AbstractLabeledNode)n.clone();
            l2.items.add(m);
        }
        return l2;
    }

    /**
     * Inserts rhs's nodes at the cursor in rhs order, sharing the same node objects.
     */
    public void addAll(final CursorNodeList rhs) {
        final AbstractLabeledNode[] arr = rhs.toArray();
        for (int i = 0; i < arr.length; ++i) {
            this.insertAndAdvance(arr[i]);
        }
    }

    /**
     * Removes the first node that equals target. The cursor is not changed.
     */
    public void remove(final AbstractLabeledNode target) {
        this.items.remove(target);
    }
}
