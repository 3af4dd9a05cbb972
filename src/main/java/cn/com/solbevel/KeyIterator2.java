package cn.com.solbevel;

class KeyIterator2 extends SlotIterator {
    final KeySet set;

    KeyIterator2(KeySet keys, Object[] values1) {
        super(values1);
        this.set = keys;
    }

    @Override
    public Object valueAt(int cursor) {
        // Keys are not stored. Each one is rebuilt from its slot index through keyAt.
        return set.map.keyAt(cursor);
    }

}
