/*
 * Collects bytes one at a time into an internal array that grows on demand, and hands out an
 * exact-length copy of what has been appended so far.
 */
package cn.com.solbevel.util;

public final class GrowableByteArray {
    public static final byte[] EMPTY = new byte[0];
    /**
     * Starts as the shared zero-length array, so nothing is allocated until the first append.
     */
    private byte[] buffer = GrowableByteArray.EMPTY;
    private int count = 0;

    public GrowableByteArray() {
    }

    public byte[] toByteArray() {
        if (this.count == 0) {
            return EMPTY;
        }
        byte[] buf = new byte[count];
        System.arraycopy(buffer, 0, buf, 0, count);
        return buf;
    }

    public void append(byte b) {
        if (count >= buffer.length) {
            // Doubles the capacity with a floor of 4, so lengths go 0, 4, 8, 16 as the count
            // reaches each limit.
            byte[] newBuf = new byte[Math.max(4, 2 * buffer.length)];
            System.arraycopy(buffer, 0, newBuf, 0, count);
            buffer = newBuf;
        }
        buffer[count++] = b;
    }

    public int indexOf(byte b) {
        for (int i = 0; i < count; i++) {
            if (buffer[i] == b) {
                return i;
            }
        }
        return -1;
    }

    public int size() {
        return count;
    }

    /**
     * Keeps the allocated buffer for reuse; indexOf and toByteArray read only the first count
     * bytes, so leftover bytes are ignored.
     */
    public void reset() {
        count = 0;
    }
}
