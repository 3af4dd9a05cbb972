/*
 * Stores one int per node in an array slot chosen by indexOf, so get and put are single array
 * accesses. A slot outside the range makes both of them throw.
 */
package cn.com.solbevel;

/**
 * An int for each key, kept in the key's slot of a table of the range given at creation; a key
 * never put reads as 0. The subclass tells the slot of a key.
 */
abstract class IndexedSetBase<N> implements NodeIntMap<N> {

    private final int[] values;

    IndexedSetBase(int range) {
        this.values = new int[range];
    }

    protected abstract int indexOf(Object key);

    @Override
    public int get(N node) {
        return this.values[indexOf(node)];
    }

    @Override
    public void put(N node, int value) {
        this.values[indexOf(node)] = value;
    }
}
