/*
 * Turns the per-block assignments reported by an AnalysisCallback into SSA versions and returns
 * the callback's result. The callback first records each block into a BlockVarCollector. A
 * JoinState is then placed for each dirty key in the blocks entryMap_r1 names, spreading from the
 * blocks recorded for that key. With storeAndLoad, ValueSlots are placed from the other side, and
 * the two passes alternate until neither adds a state. A depth-first walk then hands out versions
 * and links join operands and slot refs. Finally, joins and slots whose versions feed only other
 * joins and slots are dropped.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class FlowAnalysis {

	public FlowAnalysis() {
	}

	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	public static <R extends ResultMaps<L>, L extends Key, T> R analyze(final AnalysisCallback<R, L, T> callback, boolean storeAndLoad, final Graph graph) {
		// The timer scope closes on return or on exception.
		try (ScopedTimer t = Profiler.startScope("SsiGen." + callback.name() + ".run")) {
			Map<L, Set<BasicBlock>> inMap = new LinkedHashMap<>();
			// outMap is null unless storeAndLoad is set; the collectors then record no action
			// blocks, and the slot pass below never runs.
			Map<L, Set<BasicBlock>> outMap = storeAndLoad ? new LinkedHashMap<L, Set<BasicBlock>>() : null;
			Set<L> dirtySet = new LinkedHashSet<>();
			BlockStateMap<BlockVarCollector<L>> blockStateMap = new BlockStateMap<>(graph);
			// Afterwards, inMap holds per key the blocks that finished it by a constraint or
			// markFinished, and outMap holds the blocks that applied an action. dirtySet holds the
			// keys acted on before being finished in some block.
			buildStates(graph, callback, blockStateMap, outMap, inMap, dirtySet);

			/*
			 * Forward traversal -- compute store reachability
			 */

			inMap.keySet().retainAll(dirtySet);
			// Keys outside dirtySet are dropped from both maps, so propagate places no join or
			// slot state for them.
			if (outMap != null) {
				outMap.keySet().retainAll(dirtySet);
			}
			BlockStateMap<Map<L, JoinState>> storeReachableStateMap = new BlockStateMap<>(graph);
			BlockStateMap<Map<L, ValueSlots>> loadReachableStateMap = new BlockStateMap<>(graph);
			// Every block starts with the shared immutable empty map, so lookup never yields null.
			// propagate swaps in a mutable map the first time it places a state there.
			for (BasicBlock block : graph) {
				Map<L, JoinState> mapOfJoins = Collections.emptyMap();
				Map<L, ValueSlots> mapOfSlots = Collections.emptyMap();
				storeReachableStateMap.putState(block, mapOfJoins);
				loadReachableStateMap.putState(block, mapOfSlots);
			}
			OperationGraph<BasicBlock> ascending = graph.forwardTraversal();
			OperationGraph<BasicBlock> reverse = graph.reverseTraversal();
			Map<BasicBlock, Set<BasicBlock>> entryMap_r1 = DominanceFrontier.compute(ascending, reverse, singleBlockIterator(graph));
			NodeValueFactory joinFactory = new NodeValueFactory();
			// Store pass: it seeds from inMap along entryMap_r1 and, for each placed join, adds
			// its reverse-traversal successors to the key's outMap set.
			propagate(reverse, entryMap_r1, inMap, outMap, storeReachableStateMap, joinFactory);

			if (storeAndLoad) {
				NodeRefFactory slotFactory = new NodeRefFactory();
				// The load side's entry map is computed with the directions swapped, starting from
				// the blocks without successors.
				Map<BasicBlock, Set<BasicBlock>> entryMap_r2 = DominanceFrontier.compute(reverse, ascending, blocksWithoutSuccessors(graph));
				// Each pass adds root blocks for the other, so the loop repeats until one pass
				// places nothing. States are only ever added and there are finitely many block/key
				// pairs, so the loop ends.
				while (propagate(ascending, entryMap_r2, outMap, inMap, loadReachableStateMap, slotFactory)) {
					if (!propagate(reverse, entryMap_r1, inMap, outMap, storeReachableStateMap, joinFactory)) {
						break;
					}
				}
			}

			/*
			 * Final traversal to build SSA form
			 */

			bindVariables(graph, callback, blockStateMap, storeReachableStateMap, loadReachableStateMap);
			// Pruning runs after binding because liveness is read from the uses recorded on refs
			// during the walk.
			pruneUnused(storeReachableStateMap, loadReachableStateMap);

			/*
			 * Clean up
			 */

			finishAll(blockStateMap);

			/*
			 * Return result
			 */

			return callback.result(storeReachableStateMap, loadReachableStateMap);
		}
	}

	private static <L extends Key> void finishAll(BlockStateMap<BlockVarCollector<L>> blockStateMap) {
		for (Map.Entry<BasicBlock, BlockVarCollector<L>> entry : blockStateMap.entrySet()) {
			entry.getValue().finish();
		}
	}

	private static Iterator<BasicBlock> singleBlockIterator(Graph graph) {
		return Collections.singletonList(graph.getEntry()).iterator();
	}

	public static List<BasicBlock> entryBlocks(Graph graph) {
		return Collections.singletonList(graph.getEntry());
	}

	/**
	 * 找出那些后续为空的block
	 */
	private static Iterator<BasicBlock> blocksWithoutSuccessors(Graph graph) {
		List<BasicBlock> list = new ArrayList<>();
		for (BasicBlock block : graph) {
			if (block.getSuccs().isEmpty()) {
				list.add(block);
			}
		}
		return list.iterator();
	}

	private static <L extends Key, T> void buildStates(Graph graph, AnalysisCallback<?, L, T> callback, BlockStateMap<BlockVarCollector<L>> blockStateMap, Map<L, Set<BasicBlock>> outMap, Map<L, Set<BasicBlock>> inMap, Set<L> dirtySet) {
		for (BasicBlock block : graph) {
			BlockVarCollector<L> result = new BlockVarCollector<>(block, outMap, inMap, dirtySet);
			T param = callback.transfer(result);
			callback.apply(param, block);
			blockStateMap.putState(block, result);
		}

		// Blocks that exit by RETURN or NONRETURNING get applyStore on their existing collector,
		// so those assignments replay after the block's own.
		for (BasicBlock block : graph) {
			ExitType exitType = block.getExitType();
			if (exitType == ExitType.RETURN || exitType == ExitType.NONRETURNING) {
				callback.applyStore(blockStateMap.lookup(block), block);
			}
		}
	}

	/**
	 * Creates the key's set on first use; returns false when the value was already present.
	 */
	static <K, V> boolean addToSetMap(Map<K, Set<V>> map, K key, V value) {
		Set<V> set = map.get(key);
		if (set == null) {
			set = new LinkedHashSet<>();
			map.put(key, set);
		}
		return set.add(value);
	}

	/**
	 * 沿传递方向将每个变量的状态传播到相关结点。
	 * 
	 * @param direction
	 *            ：传递方向
	 * @param entryMap
	 *            ：每个结点对应的需要放置状态的结点
	 * @param roots
	 *            ：每个变量的初始化结点。对这个结点进行传播<br>
	 *            该map的值集合在迭代中可能会发生变化。
	 */
	private static <F, L extends Key> boolean propagate(
			OperationGraph<BasicBlock> direction,
			Map<BasicBlock, Set<BasicBlock>> entryMap, Map<L, Set<BasicBlock>> roots, Map<L, Set<BasicBlock>> extra,
			BlockStateMap<Map<L, F>> store,
			cn.com.solbevel.util.Transformer<BasicBlock, F> factory) {
		// For each key, runs a worklist seeded with its root set. Every entryMap block of a
		// dequeued block that lacks a state for the key gets one from factory, then joins the root
		// set and the queue, so placement spreads further. Returns whether any state was placed.
		boolean changed = false;

		for (Map.Entry<L, Set<BasicBlock>> entry : roots.entrySet()) {
			L key = entry.getKey();
			Set<BasicBlock> set = entry.getValue();

			LinkedList<BasicBlock> queue = new LinkedList<>();
			queue.addAll(set);

			Set<BasicBlock> extraSet = null;
			// The key gets an entry in extra even when nothing is placed, possibly with an empty
			// set.
			if (extra != null) {
				extraSet = extra.get(key);
				if (extraSet == null) {
					extraSet = new LinkedHashSet<>();
					extra.put(key, extraSet);
				}
			}

			while (!queue.isEmpty()) {
				BasicBlock block = queue.remove();


				Set<BasicBlock> nextBlocks = entryMap.get(block);
				if (nextBlocks == null) {
					continue;
				}
				for (BasicBlock next : nextBlocks) {
					Map<L, F> blockState = store.lookup(next);
					// An empty map here is the shared placeholder from analyze, which cannot be
					// written to.
					if (blockState.isEmpty()) {
						blockState = new LinkedHashMap<>();
						store.putState(next, blockState);
					}

					if (!blockState.containsKey(key)) {
						blockState.put(key, factory.transform(next));
						changed = true;
						// Adding the block to the key's root set stops it being queued twice and
						// keeps it as a root for the next call, which is how the alternating loop
						// grows.
						if (set.add(next)) {
							queue.add(next);
						}
						if (extra == null) {
							continue;
						}
						// The placed block's successors in the given direction become roots for
						// the opposite pass.
						for (BasicBlock idx : direction.successors(next)) {
							extraSet.add(idx);
						}
					}
				}
			}
		}
		return changed;
	}

	private static <L extends Key> void bindVariables(Graph graph, AnalysisCallback<?, L, ?> callback, BlockStateMap<BlockVarCollector<L>> blockStateMap, BlockStateMap<Map<L, JoinState>> joinStateMap, BlockStateMap<Map<L, ValueSlots>> slotStateMap) {
		VarScope<L> scope = callback.createScope();
		callback.setVarSource(new ForwardingVarSource(scope));
		// The VarSource handed to the callback writes into the same scope the walk uses, so any
		// version it creates lands in the walk's current scope.
		walkBlocks(blockStateMap, joinStateMap, slotStateMap, new NodeSet2(graph), scope, graph.getEntry());
	}

	@SuppressWarnings("unchecked")
	private static <L extends Key> void walkBlocks(BlockStateMap<BlockVarCollector<L>> blockStateMap, BlockStateMap<Map<L, JoinState>> joinStateMap, BlockStateMap<Map<L, ValueSlots>> slotStateMap, NodeSet2 visited, VarScope<L> scope, BasicBlock firstBlock) {
		// Explicit-stack depth-first walk. A block is processed the first time it is on top, and
		// it opens one scope. When the block surfaces again, it is popped and closes one scope, so
		// versions made in a block stay in effect only while blocks pushed after it are walked.
		Stack<BasicBlock> stack = new Stack<>();
		stack.push(firstBlock);

		while (!stack.isEmpty()) {
			BasicBlock block = stack.peek();
			if (visited.contains(block)) {
				stack.pop();
				scope.popScope();
				continue;
			}
			visited.addNode(block);
			scope.pushScope();

			{
				// Join states placed at this block define new versions first, ahead of any
				// assignment in the block.
				Map<L, JoinState> m = joinStateMap.lookup(block);
				for (Map.Entry<L, JoinState> entry : m.entrySet()) {
					L key = entry.getKey();
					JoinState value = entry.getValue();
					value.entry = scope.assignNew(key, new JoinExpr(value));
				}
			}

			{
				// Recorded assignments replay in order: an action attaches to the version in
				// effect, a constraint starts a new one, and each assigner learns its ref.
				BlockVarCollector<L> cv = blockStateMap.lookup(block);
				for (int i = 0; i < cv.size; ++i) {
					Object value = cv.values[i];
					L key = (L) cv.keys[i];
					if (value instanceof Action) {
						Action action = (Action) CompareUtils.uncheckedCast(value);
						NodeRef ref = scope.assignCurrent(key);
						ref.addEntry(action);
						((VarAssigner<Action>) CompareUtils.uncheckedCast(cv.assigners[i])).assign(action, ref);
					} else {
						SimpleConstraint constraint = (SimpleConstraint) CompareUtils.uncheckedCast(value);
						NodeRef ref = scope.assignNew(key, constraint);
						((VarAssigner<SimpleConstraint>) CompareUtils.uncheckedCast(cv.assigners[i])).assign(constraint, ref);
					}
				}
			}

			// Slot states bind the version in effect at the block's end and mark it with a
			// SlotValue use.
			Map<L, ValueSlots> map = slotStateMap.lookup(block);
			for (Map.Entry<L, ValueSlots> entry : map.entrySet()) {
				L key = entry.getKey();
				ValueSlots value = entry.getValue();
				NodeRef nodeRef = scope.assignCurrent(key);
				assert value.entry == null;
				value.entry = nodeRef;
				nodeRef.addEntry(new SlotValue(value));
			}

			List<BasicBlock> succs = block.getSuccs();
			// Slot states are expected only in blocks with two successors, as the asserts require.
			if (succs.isEmpty()) {
				assert (map.isEmpty());
				continue;
			}
			// A lone successor receives the current versions as join operands at the index
			// getPredIndex(0) returns.
			if (succs.size() == 1) {
				assert (map.isEmpty());
				BasicBlock next = succs.get(0);
				Map<L, JoinState> m = joinStateMap.lookup(next);
				applyValues(m, scope, block.getPredIndex(0));
				pushIfUnvisited(visited, stack, next);
			} else if (succs.size() == 2) {
				BinaryExpr bin = conditionalOf(block);
				BasicBlock trueSucc = bin.getFirstType();
				BasicBlock falseSucc = bin.getOtherType();

				int index1 = block.getSuccs().indexOf(trueSucc);
				assert (index1 != -1) : "trueSucc " + trueSucc + " not in succs of block " + block + " for conditional " + bin;
				int trueIndex = block.getPredIndex(index1);

				int index2 = block.getSuccs().indexOf(falseSucc);
				assert (index2 != -1) : "falseSucc " + falseSucc + " not in succs of block " + block + " for conditional " + bin;
				int falseIndex = block.getPredIndex(index2);

				// True-branch slot versions are made in the block's own scope and feed the true
				// successor's joins.
				for (Map.Entry<L, ValueSlots> entry : map.entrySet()) {
					L key = entry.getKey();
					ValueSlots value = entry.getValue();
					NodeRef nodeRef = scope.assignNew(key, new BoundedSlot(value, true));
					assert value.whenTrue == null;
					value.whenTrue = nodeRef;
				}

				Map<L, JoinState> m1 = joinStateMap.lookup(trueSucc);
				applyValues(m1, scope, trueIndex);
				pushIfUnvisited(visited, stack, trueSucc);

				// False-branch versions live in a nested scope. It closes when this block surfaces
				// again, before the true successor is walked.
				scope.pushScope();
				// With the block and then the false successor above the true successor, the false
				// successor is walked first. The true successor is walked only after the
				// false-branch scope is gone.
				stack.push(block);

				for (Map.Entry<L, ValueSlots> entry : map.entrySet()) {
					L key = entry.getKey();
					ValueSlots value = entry.getValue();
					NodeRef nodeRef = scope.assignNew(key, new BoundedSlot(value, false));
					assert value.whenFalse == null;
					value.whenFalse = nodeRef;
				}

				Map<L, JoinState> m2 = joinStateMap.lookup(falseSucc);
				applyValues(m2, scope, falseIndex);
				pushIfUnvisited(visited, stack, falseSucc);
			} else {
				assert false : "succs.size = " + succs.size();
			}
		}
	}

	/**
	 * Skips blocks already walked or already waiting anywhere on the stack, so this path pushes
	 * each block at most once.
	 */
	private static void pushIfUnvisited(NodeSet2 nodeset, Stack<BasicBlock> queue, BasicBlock block) {
		if (nodeset.contains(block) || queue.contains(block)) {
			return;
		}
		queue.push(block);
	}

	/**
	 * Adds the key's current version to each join at the given operand index. When add accepts it,
	 * records a JoinIndex use carrying the operand count before the add; for example, a join
	 * holding 1 operand tags the new one as 1.
	 */
	private static <L extends Key> void applyValues(Map<L, JoinState> m, VarScope<L> scope, int index) {
		for (Map.Entry<L, JoinState> entry : m.entrySet()) {
			L key = entry.getKey();
			JoinState value = entry.getValue();
			NodeRef toJoin = scope.assignCurrent(key);
			int size = value.operandCount();
			if (value.add(toJoin, index)) {
				toJoin.addEntry(new JoinIndex(value, size));
			}
		}
	}

	/**
	 * The block's last instruction must be a BinaryExpr naming its true and false successors.
	 */
	private static BinaryExpr conditionalOf(BasicBlock block) {
		return (BinaryExpr) block.getLastInsn();
	}

	private static <L> void pruneUnused(BlockStateMap<Map<L, JoinState>> storeReachableStateMap, BlockStateMap<Map<L, ValueSlots>> loadReachableStateMap) {
		pruneStates(storeReachableStateMap, loadReachableStateMap);
	}

	/**
	 * A join is live if its version has a use other than JoinIndex or SlotValue; a slot is live if
	 * either branch version has one. Liveness then spreads from each live item to the joins and
	 * slots that define its inputs, and every other state is removed.
	 */
	private static <L> void pruneStates(BlockStateMap<Map<L, JoinState>> storeReachableStateMap, BlockStateMap<Map<L, ValueSlots>> loadReachableStateMap) {
		Set<JoinState> liveValues = new LinkedHashSet<>();
		Set<ValueSlots> liveSlots = new LinkedHashSet<>();

		for (Map<L, JoinState> map : storeReachableStateMap.values()) {
			for (JoinState value : map.values()) {
				if (liveValues.contains(value)) {
					continue;
				}

				boolean live = hasNonRestoreUse(value.getEntry());
				if (live) {
					liveValues.add(value);
					collectLiveAll(liveValues, liveSlots, value.keys());
				}
			}
		}

		for (Map<L, ValueSlots> slots : loadReachableStateMap.values()) {
			for (ValueSlots value : slots.values()) {
				if (liveSlots.contains(value)) {
					continue;
				}

				boolean live = hasNonRestoreUse(value.getWhenTrue()) || hasNonRestoreUse(value.getWhenFalse());
				if (live) {
					liveSlots.add(value);
					collectLive(liveValues, liveSlots, value.getEntry());
				}
			}
		}

		removeDeadValues(liveValues, storeReachableStateMap);
		removeDeadRefs(liveSlots, loadReachableStateMap);
	}

	private static boolean hasNonRestoreUse(NodeRef nodeRef) {
		for (NodeRefEntry entry : nodeRef.getEntries()) {
			if (!(entry instanceof JoinIndex) && !(entry instanceof SlotValue)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Follows a ref to its definition through the block field. A JoinExpr marks its join and
	 * recurses into that join's refs. A BoundedSlot marks its slot and follows the slot's entry.
	 * Any other definition ends the walk. Marking before recursing stops loops from cycling.
	 */
	private static void collectLive(Set<JoinState> liveValues, Set<ValueSlots> liveSlots, NodeRef nodeRef) {
		if (nodeRef.block instanceof JoinExpr) {
			JoinState value = ((JoinExpr) nodeRef.block).join;
			if (liveValues.add(value)) {
				collectLiveAll(liveValues, liveSlots, value.keys());
			}
		} else if (nodeRef.block instanceof BoundedSlot) {
			@SuppressWarnings("null")
			ValueSlots slot = ((BoundedSlot) nodeRef.block).slot;
			if (liveSlots.add(slot)) {
				collectLive(liveValues, liveSlots, slot.getEntry());
			}
		}
	}

	private static void collectLiveAll(Set<JoinState> liveValues, Set<ValueSlots> liveSlots, Iterable<NodeRef> liveRefs) {
		for (NodeRef entry : liveRefs) {
			collectLive(liveValues, liveSlots, entry);
		}
	}

	/**
	 * Removes each dead slot from its block's map and deletes the SlotValue use it left on its
	 * entry ref; the assert expects that use to exist.
	 */
	private static <L> void removeDeadRefs(Set<ValueSlots> liveSlots, BlockStateMap<Map<L, ValueSlots>> loadReachableStateMap) {
		for (Map<L, ValueSlots> values : loadReachableStateMap.values()) {
			for (Iterator<ValueSlots> it = values.values().iterator(); it.hasNext();) {
				ValueSlots value = it.next();
				if (liveSlots.contains(value)) {
					continue;
				}

				it.remove();
				for (Iterator<NodeRefEntry> it2 = value.entry.getEntries().iterator();;) {
					if (!it2.hasNext()) {
						assert (false);
						break;
					}
					NodeRefEntry entry = it2.next();
					if (entry instanceof SlotValue && ((SlotValue) entry).slot == value) {
						it2.remove();
						break;
					}
				}
			}
		}
	}

	/**
	 * 删除不再存活的JoinState，并从其引用中移除对应的JoinIndex。
	 */
	private static <L> void removeDeadValues(Set<JoinState> liveValues, BlockStateMap<Map<L, JoinState>> storeReachableStateMap) {
		// For each ref from keys() of a dead join, deletes the first JoinIndex use pointing at
		// that join.
		for (Map<L, JoinState> values : storeReachableStateMap.values()) {
			for (Iterator<JoinState> it = values.values().iterator(); it.hasNext();) {
				JoinState value = it.next();
				if (!liveValues.contains(value)) {
					it.remove();
					Iterable<NodeRef> entries = value.keys();
					for (NodeRef entry : entries) {
						for (Iterator<NodeRefEntry> it2 = entry.getEntries().iterator();;) {
							if (!it2.hasNext()) {
								assert (false);
								break;
							}
							NodeRefEntry entry2 = it2.next();
							if (entry2 instanceof JoinIndex) {
								if (((JoinIndex) entry2).join == value) {
									it2.remove();
									break;
								}
							}
						}
					}
				}
			}
		}
	}

}
