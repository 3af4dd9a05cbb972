/*
 * Walks a block's statements backward from endIndex down to startIndex, so a range 2..4 yields
 * statements 4, 3, 2. hasNext is false when startIndex is -1 or the index has passed the start;
 * next delegates to previousInsn and removal is unsupported.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.NoSuchElementException;

class ReverseInsnIterator implements Iterator {
    int index;
    final BasicBlock block;
    
    ReverseInsnIterator(final BasicBlock block) {
        super();
        this.block = block;
        this.index = block.endIndex;
    }
    
    @Override
    public boolean hasNext() {
        return this.block.startIndex >= 0 && this.index >= this.block.startIndex;
    }
    
    public Statement previousInsn() {
        if (this.index > this.block.endIndex || this.index < 0) {
            throw new NoSuchElementException();
        }
        return this.block.region.getStatement(this.index--);
    }
    
    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public Object next() {
        return this.previousInsn();
    }
}
