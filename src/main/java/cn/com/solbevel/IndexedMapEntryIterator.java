/*
 * Turns each table slot visited by SlotIterator into a Map.Entry. valueAt delegates to entryAt,
 * which pairs the key from the map's keyAt with the slot index.
 */
package cn.com.solbevel;

import java.util.Map;

class IndexedMapEntryIterator extends SlotIterator {
    final EntrySet set;

    IndexedMapEntryIterator(EntrySet set, Object[] values1) {
        super(values1);
        this.set = set;
    }

    /**
     * The entry keeps the slot index, not the value. Its key comes from keyAt.
     */
    public Map.Entry entryAt(int cursor) {
        Object key = set.map.keyAt(cursor);
        return new ArrayEntry(this, key, cursor);
    }

    @Override
    public Object valueAt(int cursor) {
        return entryAt(cursor);
    }
}
