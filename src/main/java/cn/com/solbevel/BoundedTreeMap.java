package cn.com.solbevel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * A tree structure which only contains a specified maximum number of elements.
 * <p>
 * When an item is inserted and the number of contained elements is at the
 * limit, the smallest item is dropped.
 * <p>
 * The reverse iterator works on a copy of the elements, so removing through
 * it does not change the stored items.
 * 
 */
public class BoundedTreeMap<T> extends TreeMap<T,Boolean> {
	/** Where entries are actually stored */
	public final TreeMap<T,Boolean> items = new TreeMap<>();
	
	/** Maximum number of items that will be kept */
	public final int limit;

	/** Constructor, setting maximum capacity */
	public BoundedTreeMap(int _limit) {
		// Checked only when assertions are enabled.
		assert _limit > 0;
		this.limit = _limit;
	}

	/**
	 * Items must be mutually comparable and non-null. At the limit the new item goes in and then
	 * the smallest key is evicted: with limit 2 holding {b, c}, adding a leaves {b, c}.
	 */
	public void addBounded(T item) {
		if (items.size() < limit) {
			items.put(item, null);
		} else {
			items.put(item, null);
			T key = items.firstKey();
			items.remove(key);
		}
	}

	/** Returns an iterator over a copy of the items, largest first */
	public Iterator reverseIterator () {
		// Prepending each key of the ascending entry set reverses it, so the largest comes first.
		LinkedList<T> list = new LinkedList<>();
		for (Map.Entry<T,Boolean> entry : items.entrySet()) {
			list.addFirst(entry.getKey());
		}
		return list.iterator();
	}
}
