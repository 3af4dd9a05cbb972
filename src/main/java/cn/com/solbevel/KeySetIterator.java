/*
 * Walks a KeySet's slots, producing keys from the set's map by slot index rather than stored
 * values.
 */
package cn.com.solbevel;

class KeySetIterator extends SlotIterator {
    final KeySet set;

    KeySetIterator(KeySet keys, Object[] values1) {
        super(values1);
        this.set = keys;
    }

    @Override
    public Object valueAt(int cursor) {
        // Keys are not stored. Each one is rebuilt from its slot index through keyAt.
        return set.map.keyAt(cursor);
    }

}
