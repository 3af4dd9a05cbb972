/*
 * Overrides SmallMap's two map hooks with LinkedHashMap, so both newly created and cloned backing
 * maps iterate in insertion order.
 */
package cn.com.solbevel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A SmallMap that keeps insertion order in map mode too.
 */
public class LinkedSmallMap<K, V> extends SmallMap<K, V> {

    @Override
    protected Map<K, V> createMap() {
        return new LinkedHashMap<>();
    }

    @Override
    protected Object cloneBacking() {
        // Copies asMap into a new LinkedHashMap, so the clone has its own map with the same order.
        return new LinkedHashMap<>(asMap());
    }
}
