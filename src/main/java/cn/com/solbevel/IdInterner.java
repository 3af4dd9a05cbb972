/*
 * Keeps a map and a list in step, so ids are dense from zero and, since nothing is ever removed,
 * never reused.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Numbers values in the order they are first interned: intern gives a value's id, lookup gives the
 * value back for its id.
 */
class IdInterner<T> {
    private final Map<T, Integer> ids = new HashMap<>();
    private final List<T> values = new ArrayList<>();

    public int intern(T value) {
        Integer id = this.ids.get(value);
        if (id == null) {
            // The next id is the current list size; for example, interning x, y, x gives 0, 1, 0,
            // and lookup(1) then returns y.
            id = this.values.size();
            this.values.add(value);
            this.ids.put(value, id);
        }
        return id;
    }

    public T lookup(int id) {
        // An id that intern never handed out throws IndexOutOfBoundsException.
        return this.values.get(id);
    }
}
