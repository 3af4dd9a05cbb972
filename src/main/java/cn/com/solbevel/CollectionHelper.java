/*
 * Null-tolerant helpers for sizing, hashing, joining and order-insensitive comparison of
 * collections and maps, plus factories for insertion-ordered maps and sets and for array lists.
 * The comparisons copy their inputs and then hand the copies to CompareUtils, so callers'
 * collections are never reordered.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionHelper {
    /**
     * Null counts as empty, so callers need no separate null check.
     */
    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.size() < 1;
    }

    public static int sizeOf(Collection collection) {
        // Null gives 0, so this can be used in arithmetic without a null check.
        return collection != null?collection.size():0;
    }

    public static int sizeOf(Map map) {
        // Null gives 0, like the collection overload.
        return map != null?map.size():0;
    }

    /**
     * Both inputs are copied first, so the comparison never reorders the caller's collections; a
     * null input throws NullPointerException from the ArrayList constructor.
     */
    public static boolean equalsIgnoreOrder(Collection list1, Collection list2) {
        ArrayList clone1 = new ArrayList(list1);
        ArrayList clone2 = new ArrayList(list2);
        return CompareUtils.equalsIgnoreOrder(clone1, clone2);
    }

    /**
     * Each value collection is copied into a fresh list, keys kept in iteration order; a null map
     * or null value collection throws NullPointerException.
     */
    public static <K, V> boolean equalsIgnoreOrderMap(Map<K, Collection<V>> map1, Map<K, Collection<V>> map2) {
        // LinkedHashMap keeps map1's key order in the copy.
        Map clone1 = newLinkedHashMap();
        // The variable named clone2 is an iterator here and is reused for map2's entries below.
        Iterator clone2 = map1.entrySet().iterator();

        while(clone2.hasNext()) {
            Map.Entry entry = (Map.Entry)clone2.next();
            // Each value becomes an ArrayList, so both maps passed on hold lists whatever
            // collection types the callers used.
            clone1.put(entry.getKey(), new ArrayList((Collection)entry.getValue()));
        }

        Map map = newLinkedHashMap();
        clone2 = map2.entrySet().iterator();

        while(clone2.hasNext()) {
            Map.Entry entry = (Map.Entry)clone2.next();
            map.put(entry.getKey(), new ArrayList((Collection)entry.getValue()));
        }

        return CompareUtils.equalsIgnoreOrder(clone1, map);
    }

    /**
     * Null hashes to 0 instead of throwing.
     */
    public static int hashOf(Object obj) {
        return obj != null?obj.hashCode():0;
    }

    public static <K, V> Map<K, V> newLinkedHashMap() {
        return new LinkedHashMap();
    }

    public static <K, V> Map<K, V> newLinkedHashMapWithCapacity(int capacity) {
        // A negative capacity makes the LinkedHashMap constructor throw IllegalArgumentException.
        return new LinkedHashMap(capacity);
    }

    public static <E> List<E> newArrayList() {
        return new ArrayList();
    }

    public static <E> List<E> newArrayListWithCapacity(int capacity) {
        return new ArrayList(capacity);
    }

    public static <E> List<E> copyToList(Collection<E> elements) {
        // A new list, so later changes to it leave the source untouched; a null source throws
        // NullPointerException.
        return new ArrayList(elements);
    }

    public static <E> Set<E> newLinkedHashSet() {
        return new LinkedHashSet();
    }

    public static <E> Set<E> newLinkedHashSetWithCapacity(int capacity) {
        return new LinkedHashSet(capacity);
    }

    public static <E> Set<E> copyToSet(Set<E> elements) {
        // The LinkedHashSet copy keeps the source set's iteration order.
        return new LinkedHashSet(elements);
    }

    /**
     * Joins with ", "; null or empty gives "", one element gives just that element, and [a, b]
     * gives "a, b". Null elements print as "null".
     */
    public static String join(Collection results) {
        StringBuilder result = new StringBuilder();
        // The size check is null-tolerant, so a null collection never reaches iterator().
        if(sizeOf(results) > 0) {
            Iterator infoIterator = results.iterator();
            // The first element is appended bare so that the separator only goes between elements.
            result.append(infoIterator.next());

            while(infoIterator.hasNext()) {
                result.append(", " + infoIterator.next());
            }
        }

        return result.toString();
    }
}
