/*
 * Groups values under keys in a LinkedHashMap of ArrayLists, so keys iterate in first-insertion
 * order and each key's values in insertion order. All writes go through add; put and both putAll
 * forms only delegate to it.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Multimap: each key holds the list of values added under it, keys in the order first added. Made
 * with a Set class, a key keeps each value once.
 */
public class KeyedMap<K, V> {

	private final Map<K, List<V>> map = new LinkedHashMap<>();

	/**
	 * True only when the constructor got Set or a subtype; add then skips a value already present
	 * by equals, using a linear scan.
	 */
	private final boolean distinct;

	public KeyedMap() {
		this.distinct = false;
	}

	@SuppressWarnings("rawtypes")
	public KeyedMap(Class<? extends Collection> valueKind) {
		this.distinct = Set.class.isAssignableFrom(valueKind);
	}

	public void add(K key, V value) {
		// The list is created on first add, so add never leaves a key with an empty list.
		List<V> values = this.map.computeIfAbsent(key, k -> new ArrayList<>());
		if (!this.distinct || !values.contains(value)) {
			values.add(value);
		}
	}

	public void put(K key, V value) {
		add(key, value);
	}

	public void putAll(K key, Collection<? extends V> values) {
		for (V value : values) {
			add(key, value);
		}
	}

	public void putAll(KeyedMap<K, V> other) {
		for (Map.Entry<K, List<V>> e : other.map.entrySet()) {
			putAll(e.getKey(), e.getValue());
		}
	}

	public List<V> remove(K key) {
		return this.map.remove(key);
	}

	/**
	 * The values under key, or null when none was added.
	 */
	public List<V> get(K key) {
		// Returns the stored list itself, so changes made through it alter this map and bypass the
		// distinct check.
		return this.map.get(key);
	}

	public List<V> getAll(K key) {
		return get(key);
	}

	/**
	 * The values under key; empty when none was added.
	 */
	public List<V> asList(K key) {
		List<V> values = get(key);
		return values == null ? Collections.emptyList() : values;
	}

	public Collection<List<V>> values() {
		return this.map.values();
	}

	public Set<K> keys() {
		return this.map.keySet();
	}

	public Set<K> keySet() {
		return keys();
	}

	/**
	 * Raw entries, so callers may read the value lists as List or as Collection.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Set<Map.Entry> entries() {
		return (Set) this.map.entrySet();
	}

	@SuppressWarnings("rawtypes")
	public Set<Map.Entry> entrySet() {
		return entries();
	}

	public void clear() {
		this.map.clear();
	}
}
