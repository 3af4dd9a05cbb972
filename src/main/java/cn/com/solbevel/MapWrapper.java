/*
 * Copies a map's entries into parallel key and value arrays at construction. toMap hands back an
 * empty HashMap and parks this wrapper under it in a per-thread table. restore later finds the
 * wrapper by that same map object, removes it and puts the pairs back in order.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stands in a stream for a hash map whose keys may lead back to the map. The map is read empty and
 * filled by {@link #restore} once the whole stream is read, so that the keys hash as complete objects.
 */
public final class MapWrapper implements Serializable {

    /**
     * Keyed by identity, so each empty map, though equal to every other empty map, still finds its
     * own wrapper; ThreadLocal keeps concurrent streams apart.
     */
    private static final ThreadLocal<Map<HashMap, MapWrapper>> pending = ThreadLocal.withInitial(IdentityHashMap::new);

    private final Object[] keys;

    private final Object[] values;

    public MapWrapper(Map<?, ?> map) {
        keys = new Object[map.size()];
        values = new Object[map.size()];
        int i = 0;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            keys[i] = entry.getKey();
            values[i++] = entry.getValue();
        }
    }

    public HashMap toMap() {
        HashMap map = new HashMap();
        pending.get().put(map, this);
        return map;
    }

    public static void restore(HashMap map) {
        MapWrapper wrapper = pending.get().remove(map);
        for (int i = 0; i < wrapper.keys.length; i++) {
            map.put(wrapper.keys[i], wrapper.values[i]);
        }
    }
}
