/*
 * Null-tolerant helpers. The emptiness tests treat null as empty, and the lookups in maps and
 * string collections fall back from an exact match to a case-insensitive linear scan.
 */
package cn.com.solbevel.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class IgnoreCaseUtils {
	
	/**
	 * A null collection counts as empty, so callers need no separate null check.
	 */
	public static boolean isEmpty(Collection collection) {
		return collection == null ? true : collection.isEmpty();
	}
	
	public static boolean isEmpty(Map map) {
		return map == null ? true : map.isEmpty();
	}
	
	/** case-insensitive get */
	public static Object getIgnoreCase(Map<String, ? extends Object> map, String key) {
		if (isEmpty(map) || key == null) {
			return null;
		}
		/* as a shortcut, try the case-sensitive match */
		if (map.containsKey(key)) {
			// A key mapped to null returns null here, the same result as an absent key.
			return map.get(key);
		}
		/* linear search if necessary */
		for (Map.Entry<String, ? extends Object> entry : map.entrySet()) {
			// When several keys differ only in case, the first one in the map's iteration order
			// wins.
			if (key.equalsIgnoreCase(entry.getKey())) {
				return entry.getValue();
			}
		}
		return null;
	}
	
	/** case-insensitive contains */
	public static boolean containsIgnoreCase(
			Collection<String> collection, String string) {
		
		if (isEmpty(collection) || string == null) {
			return false;
		}
		// An exact match is checked first because it may be cheaper than the linear scan below.
		if (collection.contains(string)) {
			return true;
		}
		for (String candidate : collection) {
			// A null element never matches, because equalsIgnoreCase(null) is false.
			if (string.equalsIgnoreCase(candidate)) {
				return true;
			}
		}
		return false;
	}

}
