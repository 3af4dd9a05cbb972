/*
 * Serialization helper for HashSets that may contain themselves indirectly. A SetWrapper keeps the
 * elements as an array, toSet hands out an empty set and records it for the current thread, and
 * restore fills that set later. Both calls must run on the same thread, and restore must follow
 * toSet exactly once for each set.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stands in a stream for a hash set whose elements may lead back to the set. The set is read empty
 * and filled by {@link #restore} once the whole stream is read, so that the elements hash as
 * complete objects.
 */
public final class SetWrapper implements Serializable {

    /**
     * Keyed by identity because every empty HashSet equals every other, so a plain hash map could
     * not tell the pending sets apart.
     */
    private static final ThreadLocal<Map<HashSet, SetWrapper>> pending = ThreadLocal.withInitial(IdentityHashMap::new);

    private final Object[] elements;

    public SetWrapper(Set<?> set) {
        elements = set.toArray();
    }

    public HashSet toSet() {
        HashSet set = new HashSet();
        pending.get().put(set, this);
        return set;
    }

    public static void restore(HashSet set) {
        Collections.addAll(set, pending.get().remove(set).elements);
    }
}
