/*
 * Keeps one map reference that getMap returns and setMap replaces, so everyone sharing the holder
 * sees a later swap.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Map;

/**
 * Mutable holder for a map, stored as given. toString delegates to the map.
 */
public class MapHolder<K, V> implements Serializable {
    private Map<K, V> map;

    public MapHolder(Map<K, V> map) {
        this.map = map;
    }

    @Override
    public String toString() {
        // A null map makes this throw NullPointerException, since nothing here checks it.
        return map.toString();
    }

    public Map<K, V> getMap() {
        return map;
    }

    public void setMap(Map<K, V> map) {
        this.map = map;
    }
}
