package cn.com.solbevel;

import java.util.Comparator;

/** A comparator for WorkItem.  This comparator imposes orderings that are inconsistent with {@link Object#equals}. */
class WorkItemComparator implements Comparator {
	/**
	 * <p>Compares two work items by their order number.</p>
	 *
	 * @param v first value.
	 * @param v1 second value.
	 * @return 0 if equal, and a negative value if v comes first.
	 */
	public int compareOrder(WorkItem v, WorkItem v1) {
		// Subtraction cannot overflow because orders are non-negative block numbers. Equal orders
		// compare as 0, so a TreeSet treats them as the same item.
		return v.order - v1.order;
	}

	public int compare(Object obj, Object obj1) {
		return compareOrder((WorkItem)obj, (WorkItem)obj1);
	}

}
