/*
 * Iterates a ValuesView's backing array, yielding each slot's raw contents through SlotIterator.
 */
package cn.com.solbevel;

class ValuesIterator extends SlotIterator {
    final ValuesView values;

    ValuesIterator(ValuesView values, Object[] values1) {
        super(values1);
        this.values = values;
    }

    @Override
    protected Object valueAt(int cursor) {
        return items[cursor];
    }
}
