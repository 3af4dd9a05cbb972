/*
 * Base iterator over an array that skips null entries and maps each occupied index to a value
 * through valueAt. remove writes null into that same array, so a removal is visible to whoever
 * holds the array.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields only the non-null slots. The cursor always rests on a non-null slot or at the end.
 */
abstract class SlotIterator<V, R> implements Iterator<R> {
    /**
     * The array is not copied, and remove writes into it.
     */
    protected final V[] items;
    private int cursor;
    private int lastReturned = -1;

    protected SlotIterator(V[] items) {
        this.items = items;
        this.cursor = 0;
        // Skipping here lets hasNext just compare cursor with the length.
        skipNulls();
    }

    private void skipNulls() {
        while (cursor < items.length && items[cursor] == null)
            ++cursor;
    }

    /**
     * Called only with the index of a non-null slot.
     */
    protected abstract R valueAt(int index);

    @Override
    public boolean hasNext() {
        if (cursor < items.length)
            return true;
        else
            return false;
    }

    @Override
    public R next() {
        if (!hasNext())
            throw new NoSuchElementException();
        // valueAt runs before the cursor moves and skipNulls runs after it. For [a, null, b] the
        // first next returns a and leaves the cursor at 2.
        R val = valueAt(cursor);
        lastReturned = cursor;
        ++cursor;
        skipNulls();
        return val;
    }

    @Override
    public void remove() {
        if (lastReturned < 0)
            throw new IllegalStateException();
        items[lastReturned] = null;
        // Allows one remove per next. A second call throws IllegalStateException.
        lastReturned = -1;
    }
}
