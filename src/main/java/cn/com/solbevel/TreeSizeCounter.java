/*
 * Wraps one int in an object, so a count can be read and replaced by reference.
 */
package cn.com.solbevel;

/**
 * An argument holder class for {@link TreeSize}.
 */
class TreeSizeCounter {
    /**
     * Starts at zero. The visitor updates it as a mutable holder passed along the traversal.
     */
    private int count = 0;

    public int getCount() {
        return count;
    }

    public void setCount(int i) {
        count = i;
    }
}
