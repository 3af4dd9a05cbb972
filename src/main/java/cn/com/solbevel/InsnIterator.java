/*
 * Walks a block's statements forward from startIndex to endIndex inclusive through its region,
 * reading both bounds from the block on each call, so a start of -1 gives an empty walk. next
 * delegates to nextInsn; removal is unsupported.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.NoSuchElementException;

class InsnIterator implements Iterator {
    int index;
    final BasicBlock block;
    
    InsnIterator(final BasicBlock block) {
        super();
        this.block = block;
        this.index = block.startIndex;
    }
    
    @Override
    public boolean hasNext() {
        return this.index >= 0 && this.index <= this.block.endIndex;
    }
    
    public Statement nextInsn() {
        if (this.index > this.block.endIndex || this.index < 0) {
            throw new NoSuchElementException();
        }
        return this.block.region.getStatement(this.index++);
    }
    
    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public Object next() {
        return this.nextInsn();
    }
}
