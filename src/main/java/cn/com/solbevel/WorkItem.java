package cn.com.solbevel;

import java.util.Comparator;

/**
 * <p>A tuple for workList work items.<p>
 *
 * <p>Holds a block together with its order number and a priority; items are sorted by their order number.</p>
 *
 * @see BasicBlock
 */
public class WorkItem {

	private final BasicBlock block;
	final int order;
	/**
	 * Priority is part of neither equality nor ordering, so it can change while the item is in the
	 * worklist.
	 */
	private int priority = 0;

	public WorkItem(int order, BasicBlock block) {
		this.block = block;
		this.order = order;
	}

	/**
	 * Equality is by block identity, but TreeSet uses the order comparator, so equals is not
	 * consulted there.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof WorkItem)) return false;
		return block == ((WorkItem) obj).block;
	}

	@Override
	public int hashCode() {
		return block.hashCode();
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getOrder() {
		return order;
	}

	public BasicBlock getBlock() {
		return block;
	}

	public static final Comparator<WorkItem> ORDER_COMPARATOR = new WorkItemComparator();

}
