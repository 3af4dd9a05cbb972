package cn.com.solbevel;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import cn.com.solbevel.util.CompareUtils;

/**
 * <p>A Map implementation for storing data against BasicBlocks.</p>
 *
 * <p>This implementation relies on the block numbers supplied by Graph to implement
 * a rough analog of an array indexed by block number.</p>
 *
 * @see BasicBlock
 * @see Graph
 */
public final class BlockStateMap<T> extends AbstractMap implements Map {

	/**
	 * Stored nulls are wrapped in this object, so an empty slot always means no entry.
	 */
	private static final Object NULL_SENTINEL = new Object();

	Graph graph;

	/** A container of data for each basic block, indexed by block number. */
	T slots[];

	int size = 0;

	private final int graphVersion;

	/** <p>Construct a blank map, referenced by the numbers set in a particular graph.</p> */
	public BlockStateMap(Graph graph) {
		this.graph = graph;
		// The asserts compare this count with the graph's, because a rebuilt graph may renumber
		// blocks and the slots would no longer match.
		this.graphVersion = graph.getBuildCount();

		// Slots cover block indices 0 through the exit id; for example, an exit id of 7 gives 8
		// slots.
		Object tempSlots[] = new Object[graph.getExitId()+1];
		slots = CompareUtils.cast(tempSlots);
	}

	/** <p>Describe a key and this map's graph for assertion messages.</p> */
	private String describeKey(BasicBlock key) {
		return "key -> "+
				key.getGraph().getMethod().getKey()+
				", map -> "+
				graph.getMethod().getKey();
	}

	@Override
	public T get(Object key) {
		if (!(key instanceof BasicBlock))
			return null;

		return lookup((BasicBlock) key);
	}

	/**
	 * <p>Lookup the state for a block.</p>
	 *
	 * @param key the basic block to get state for.
	 * @return a T object stored for a basic block, if one has been stored.
	 */
	public T lookup(BasicBlock key) {
		assert key.getGraph() == graph : describeKey(key);
		assert graphVersion == graph.getBuildCount();
		// Returns null both for an absent block and for a stored null; use hasState to tell them
		// apart.
		return unwrapNull(slots[key.getIndex()]);
	}

	/**
	 * <p>Save some state in the map for a particular block.</p>
	 *
	 * @param key the basic block to associate state for.
	 * @param state the state to save.
	 * @return <code>null</code> if a slot for this block was empty, or the previous slot's contents.
	 */
	public T putState(BasicBlock key, T state) {
		assert key.getGraph() == graph : describeKey(key);
		assert graphVersion == graph.getBuildCount();
		final int index = key.getIndex();
		Object previous = slots[index];
		// size grows only when an empty slot is filled; overwriting keeps it.
		if (previous != null) previous = unwrapNull((T) previous);
		else size++;
		slots[index] = wrapNull(state);
		//noinspection unchecked
		return (T) previous;
	}

	@Override
	public void putAll(Map map) {
		if (!(map instanceof BlockStateMap)) {
			super.putAll(map);
		} else {
			// Another BlockStateMap is copied slot by slot instead of entry by entry.
			putAllFrom((BlockStateMap)map);
		}
	}

	/**
	 * <p>Copy state from another BlockStateMap into this one.</p>
	 *
	 * <p>This method relies on the slot lengths of the two maps being equal.</p>
	 *
	 * @param input the map whose contents to merge into the current object.
	 */
	public void putAllFrom(BlockStateMap<? extends T> input) {
		assert graphVersion == graph.getBuildCount();

		final Object[] inputSlots = input.slots;
		assert inputSlots.length == slots.length;

		// Slots are copied still wrapped, so stored nulls remain entries. Both maps must share the
		// same slot layout.
		for (int j = 0; j < slots.length; j++) {
			if (inputSlots[j] != null) {
				if (slots[j] == null) {
					size++;
				}
				//noinspection unchecked
				slots[j] = (T) inputSlots[j];
			}
		}
	}

	@Override
	public T remove(Object key) {
		if (!(key instanceof BasicBlock))
			return null;

		return removeState((BasicBlock) key);
	}

	/**
	 * <p>Remove state from the map for one block.</p>
	 *
	 * @param key the block to remove state for.
	 * @return the previous value.
	 */
	public T removeState(BasicBlock key) {
		assert key.getGraph() == graph : describeKey(key);
		assert graphVersion == graph.getBuildCount();
		final int index = key.getIndex();
		Object oldState = slots[index];
		if (oldState != null) {
			oldState = unwrapNull((T)oldState);
			size--;
		}
		slots[index] = null;
		//noinspection unchecked
		return (T) oldState;
	}

	/**
	 * <p>Unlike {@link Map#remove} this will only remove an entry if the specified value is different from the
	 * current value.  Values are compared using reference equality.</p>
	 *
	 * @param entry the entry to remove.
	 * @return <code>true</code> if the entry was changed.
	 */
	boolean removeIfChanged(Entry<BasicBlock, T> entry) {
		Object slot = slots[entry.getKey().getIndex()];
		if (slot != null && slot != wrapNull(entry.getValue())) {
			slots[entry.getKey().getIndex()] = null;
			size--;
			return true;
		}
		return false;
	}

	boolean removeKey(Object key) {
		if (!(key instanceof BasicBlock))
			return false;
		BasicBlock block = (BasicBlock) key;
		// Read before removal, because removeState returns null both for an absent block and for a
		// stored null.
		final boolean haveBlock = slots[block.getIndex()] != null;
		removeState(block);
		return haveBlock;
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public boolean isEmpty() {
		return size == 0;
	}

	@Override
	public void clear() {
		assert graphVersion == graph.getBuildCount();
		Arrays.fill(slots, 0, slots.length, null);
		size = 0;
	}

	@Override
	public boolean containsKey(Object key) {
		return key instanceof BasicBlock && hasState((BasicBlock) key);
	}

	public boolean hasState(BasicBlock key) {
		assert graphVersion == graph.getBuildCount();
		return (slots[key.getIndex()] != null);
	}

	@Override
	public boolean containsValue(Object value) {
		assert graphVersion == graph.getBuildCount();

		// Searching for null matches slots that hold a stored null.
		T endState = CompareUtils.cast(value);
		endState = wrapNull(endState);

		for (Object slot : slots) {
			if (CompareUtils.equal(slot, endState)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Set<Entry<BasicBlock, T>> entrySet() {
		assert graphVersion == graph.getBuildCount();
		return new BlockStateEntrySet(this);
	}

	/**
	 * The key, value and entry views read the slots directly, so they always reflect the current
	 * contents.
	 */
	public Set<BasicBlock> keySet() {
		assert graphVersion == graph.getBuildCount();
		return new BlockStateKeySet(this);
	}

	public Collection<T> values() {
		assert graphVersion == graph.getBuildCount();
		return new ValueCollection(this);
	}

	T wrapNull(T value) {
		return (value == null ? CompareUtils.cast(NULL_SENTINEL) : value);
	}

	T unwrapNull(T value) {
		return (value == NULL_SENTINEL ? null : value);
	}

	@SuppressWarnings("unchecked")
	public Object put(Object key, Object value) {
		// Unlike get and remove, a key that is not a BasicBlock throws ClassCastException here.
		return putState((BasicBlock) key, (T) value);
	}
}
