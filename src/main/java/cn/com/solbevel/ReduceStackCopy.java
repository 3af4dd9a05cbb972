/*
 * Keeps a stack of Traversable nodes split into nested scopes, so a parser can gather the nodes
 * pushed since openScope and attach them to a new parent. reduceItems takes a given count of
 * nodes. reduceOrDiscard either takes the whole scope or, on failure, leaves the nodes and drops
 * the scope. isMatched reports which of these happened last.
 */
package cn.com.solbevel;

import java.util.Stack;

class ReduceStackCopy
{
    private Stack<Traversable> nodeStack = new Stack();
    private Stack<Integer> savedBases = new Stack();
    private int size = 0;
    private int base = 0;
    private boolean matched;

    boolean isMatched()
    {
        return this.matched;
    }

    void reset() {
        this.nodeStack.removeAllElements();
        this.savedBases.removeAllElements();
        // Clears both stacks and both counters; matched keeps its last value.
        this.size = (this.base = 0);
    }

    Traversable getFirstNode() {
        return this.nodeStack.elementAt(0);
    }

    void push(Traversable node) {
        this.nodeStack.push(node);
        this.size += 1;
    }

    Traversable pop() {
        this.size -= 1;
        if (this.size < this.base) {
            this.base = this.savedBases.pop().intValue();
        }
        return this.nodeStack.pop();
    }

    Traversable peek() {
        return this.nodeStack.peek();
    }

    int depth() {
        return this.size - this.base;
    }

    void closeScope(Traversable node)
    {
        while (this.size > this.base) {
            pop();
        }
        this.base = this.savedBases.pop().intValue();
    }

    void openScope(Traversable node) {
        this.savedBases.push(Integer.valueOf(this.base));
        // Nodes at or above this size belong to the new scope. begin is called before any child is
        // added to the node.
        this.base = this.size;
        node.begin();
    }

    void reduceItems(Traversable node, int count) {
        // Restoring the outer base first stops the pops below from treating this scope's start as
        // a boundary.
        this.base = this.savedBases.pop().intValue();
        while (count-- > 0) {
            Traversable child = pop();
            child.adopt(node);
            node.addChild(child, count);
        }
        node.end();
        push(node);
        this.matched = true;
    }

    void reduceOrDiscard(Traversable node, boolean result)
    {
        if (result) {
            // depth counts every node pushed since openScope; for example, size 7 and base 4 give
            // three children.
            int count = depth();
            this.base = this.savedBases.pop().intValue();
            while (count-- > 0) {
                Traversable child = pop();
                child.adopt(node);
                node.addChild(child, count);
            }

            node.end();
            push(node);
            this.matched = true;
        } else {
            this.base = this.savedBases.pop().intValue();
            this.matched = false;
        }
    }
}
