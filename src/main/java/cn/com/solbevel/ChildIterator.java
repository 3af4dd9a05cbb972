/*
 * Walks a SyntaxNode's children through their nextSibling links. It keeps the child before and
 * after the one last returned, so remove can splice that child out and fix the owner's firstChild
 * or lastChild.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ChildIterator
        implements Iterator
{
    private SyntaxNode previous;
    private SyntaxNode current;
    private SyntaxNode upcoming;
    final SyntaxNode owner;

    protected ChildIterator(SyntaxNode node)
    {
        this.owner = node;

        this.previous = (this.current = null);
        this.upcoming = node.firstChild;
    }

    public void remove() {
        // Both fields are null before the first next and equal after a remove, so calling remove
        // again without a fresh next throws.
        if (this.current == this.previous)
            throw new IllegalStateException();
        this.current.nextSibling = null;
        if (this.current == this.owner.firstChild) {
            this.owner.firstChild = this.upcoming;
        } else {
            this.previous.nextSibling = this.upcoming;
        }
        if (this.current == this.owner.lastChild)
            this.owner.lastChild = this.previous;
        // Stepping current back stops the following nextNode from recording the removed child as
        // previous.
        this.current = this.previous;
    }

    public boolean hasNext() {
        return this.upcoming != null;
    }

    public SyntaxNode nextNode() {
        if (this.upcoming == null)
            throw new NoSuchElementException();
        this.previous = this.current;
        this.current = this.upcoming;
        this.upcoming = this.upcoming.nextSibling;
        return this.current;
    }

    public Object next() {
        return nextNode();
    }
}
