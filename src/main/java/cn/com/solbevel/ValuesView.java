/*
 * A live, raw-typed collection of an AbstractArrayMap's values: iteration reads the map's table at
 * the moment iterator is called, and contains, size and clear go straight to the map.
 */
package cn.com.solbevel;

import java.util.AbstractCollection;
import java.util.Iterator;

class ValuesView extends AbstractCollection {
    final AbstractArrayMap map;

    ValuesView(AbstractArrayMap map) {
        this.map = map;
    }


    @Override
    public Iterator iterator() {
        return new ValuesIterator(this, map.table);
    }

    @Override
    public boolean contains(Object object) {
        return map.containsValue(object);
    }

    @Override
    public int size() {
        return map.count;
    }

    @Override
    public void clear() {
        map.clear();
    }

}
