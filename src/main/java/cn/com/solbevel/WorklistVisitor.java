package cn.com.solbevel;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * <p>A visitor that uses a worklist to determine ordering of visits to blocks.</p>
 *
 * @see BasicBlock
 */
public class WorklistVisitor {

	/**
	 * Items are ordered by order alone, so two items with the same order count as one. The orders
	 * come from the unique numbering in visit.
	 */
	private final TreeSet<WorkItem> worklist = new TreeSet<WorkItem>(WorkItem.ORDER_COMPARATOR);
	private final Map<BasicBlock, Resolver> mergedStates = new HashMap<BasicBlock, Resolver>();
	private final Set<BasicBlock> finishedBlocks = new HashSet<BasicBlock>();
	private final StateTracker tracker;

	private final long maxEntryPoints;
	private final long maxBlockVisits;
	private final String statPrefix;

	private final HashMap<BasicBlock, Integer> visitCounts = new HashMap<BasicBlock, Integer>();
	private int totalVisits = 0;
	/**
	 * Records every block enqueued during a visit. Its size is the block count in the log line.
	 */
	private TreeMap<Integer, BasicBlock> blockOrder = new TreeMap<Integer, BasicBlock>();

	public WorklistVisitor(StateTracker tracker, String statPrefix) {
		// Integer.MAX_VALUE leaves both limits effectively off.
		this(tracker, statPrefix, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public WorklistVisitor(StateTracker tracker, String statPrefix, long maxEntryPoints, long maxBlockVisits) {
		this.tracker = tracker;
		// A zero or negative limit means no limit.
		this.maxEntryPoints = maxEntryPoints > 0 ? maxEntryPoints : Integer.MAX_VALUE;
		this.maxBlockVisits = maxBlockVisits > 0 ? maxBlockVisits : Integer.MAX_VALUE;
		this.statPrefix = statPrefix;
	}

	/** <p>Reset worklist.</p> */
	protected void reset() {
		worklist.clear();
		mergedStates.clear();
		finishedBlocks.clear();
		totalVisits = 0;
		blockOrder.clear();
		visitCounts.clear();
	}

	/**
	 * <p>Pull the next block off the worklist.</p>
	 *
	 * @return the block itself.
	 */
	protected BasicBlock pollNextBlock() {
		// a slow, dumb, but predictable iterator.
		WorkItem best = null;
		// Selects the lowest priority, then the fewest dominators, then the fewest predecessors,
		// then the lowest id. The result does not depend on iteration order.
		for (WorkItem block : worklist) {
			if (best == null) {
				best = block;
			} else {
				// same order every time due to tie-breaking logic.
				if (block.getPriority() >= best.getPriority() &&
						(block.getPriority() != best.getPriority() ||
								block.getBlock().getDominatorCount() >= best.getBlock().getDominatorCount() &&
								(block.getBlock().getDominatorCount() != best.getBlock().getDominatorCount() ||
										block.getBlock().getPreds().size() >= best.getBlock().getPreds().size() &&
										(block.getBlock().getPreds().size() != best.getBlock().getPreds().size() ||
												block.getBlock().getId() >= best.getBlock().getId())))) {
					continue;
				}
				best = block;
			}
		}
		// Must only be called when hasPending is true, because an empty worklist leaves best null.
		worklist.remove(best);
		// decrease the priority of remaining items reachable from it.
		for (WorkItem pr : worklist) {
			// Undoes the increment enqueue made for best. Priority can change in place because the
			// set is not ordered by it.
			if (pr.getBlock().isReachableFrom(best.getBlock())) {
				pr.setPriority(pr.getPriority() - 1);
			}
		}
		totalVisits++;
		return best.getBlock();
	}

	/**
	 * <p>Add a block to the work list if not already present.</p>
	 *
	 * @param order fudge value to force a total order on blocks.
	 * @param block the block itself.
	 */
	protected void enqueue(int order, BasicBlock block) {
		if (block != null) {
			// A block already pending is not added again; the check compares blocks by identity.
			for (WorkItem item : worklist) {
				if (item.getBlock() == block) {
					return;
				}
			}

			// Priority is the number of pending blocks that reach this one, plus one if it is in a
			// loop. For example, if A is pending and reaches the new block B, B gets priority 1,
			// so A is polled first.
			WorkItem pr = new WorkItem(order, block);
			for (WorkItem listItem : worklist) {
				if (listItem.getBlock().isReachableFrom(block)) {
					listItem.setPriority(listItem.getPriority() + 1);
				}
				if (block.isReachableFrom(listItem.getBlock())) {
					pr.setPriority(pr.getPriority() + 1);
				}
			}
			if (block.isReachableFrom(block)) {
				pr.setPriority(pr.getPriority() + 1);
			}
			worklist.add(pr);
			blockOrder.put(order, block);

		} else{
			// A null block is a programming error; with assertions off it is silently ignored.
			assert false;
		}
	}

	/**
	 * <p>Query.</p>
	 *
	 * @return <code>true</code> if any visits are remaining to be performed on the current function.
	 */
	protected boolean hasPending() {
		return !worklist.isEmpty();
	}

	/**
	 * <p>Query.</p>
	 *
	 * @param block the block to test.
	 * @return <code>true</code> if the block has been marked finished.
	 */
	protected boolean isFinished(BasicBlock block) {
		return finishedBlocks.contains(block);
	}

	/**
	 * <p>Mark a block as finished and drop merged states that are no longer needed.</p>
	 *
	 * @param block the block to mark.
	 */
	protected void markFinished(BasicBlock block) {
		// A predecessor's merged state is kept until all of its successors are finished, because
		// getEdgeState still reads it.
		finishedBlocks.add(block);

		// Dispose of the merged map of any predecessor that has no remaining unfinished successors.
		for (BasicBlock pred : block.getPreds()) {
			boolean hasMissing = false;
			for (BasicBlock succ : pred.getSuccs()) {
				if (!finishedBlocks.contains(succ)) {
					hasMissing = true;
					break;
				}
			}
			if (!hasMissing) {
				mergedStates.remove(pred);
			}
		}
	}

	/**
	 * <p>Query.</p>
	 *
	 * @param begin beginning of edge.
	 * @param end end of edge.
	 * @return the map that was propagated along this edge.
	 */
	protected State getEdgeState(BasicBlock begin, BasicBlock end) {
		Resolver map = mergedStates.get(begin);
		// Null when the predecessor has produced no state yet or its state has already been
		// dropped.
		return (map == null ? null : map.lookup(end));
	}

	/**
	 * <p>Merge the state of an outgoing edge into the global state map.</p>
	 *
	 * @param block the block to merge.
	 * @param merging a map containing state information that is compatible with the
	 *                entry state of block's successors.
	 *
	 * @return the list of successor blocks, or <code>null</code> if the merge failed.
	 */
	protected Collection<BasicBlock> mergeState(BasicBlock block, Resolver merging) {
		assert merging != null;

		Resolver existing = mergedStates.get(block);
		// The first merge stores the exit map and schedules every successor. Later merges let the
		// stored resolver decide which successors to revisit; null means none.
		if (existing == null) {
			mergedStates.put(block, merging);
			return block.getSuccs();
		} else {
			return existing.lookupAll(merging, block);
		}
	}

	/**
	 * <p>Visit a block.</p>
	 *
	 * @param body the content of the function to be visited.
	 * @param entryState represents the entry to the function.
	 * @param nilState represents no entry state for a particular edge.
	 */
	public void visit(Block body, State entryState, State nilState) {
		try {
			boolean hitMaxBlocks = false;
			BasicBlock first = body.getBasicBlock();
			int order = 0;

			// number every block of the graph.
			HashMap<BasicBlock, Integer> orders = new HashMap<BasicBlock, Integer>();
			// These numbers become WorkItem orders, so each must be unique within the graph.
			for (BasicBlock block : first.getGraph()) {
				orders.put(block, order++);
			}
			enqueue(orders.get(first), first);

			while (hasPending()) {
				BasicBlock parent = pollNextBlock();
				// With maxBlockVisits 3, a block runs on its first three polls and is skipped from
				// the fourth poll on.
				Integer blockVisitCount = visitCounts.get(parent);

				if (blockVisitCount == null) {
					visitCounts.put(parent, 1);
				} else {
					if (blockVisitCount >= maxBlockVisits) {
						Profiler.incrementCounter(statPrefix + ".maxBlockVisits");
						hitMaxBlocks = true;
						continue;
					} else {
						visitCounts.put(parent, blockVisitCount + 1);
					}
				}

				Profiler.incrementCounter(statPrefix + ".BasicBlockVisits");

				// false means a catch block had no usable entry state, so no successors are
				// scheduled.
				if (visitBlock(parent, first, entryState, nilState)) {
					Resolver exit = tracker.createStateMap();
					if (DebugFlags.getDumpEnabled()) {
						Profiler.incrementCounter(statPrefix + ".MergingOutGoingState");
						Profiler.startScope(statPrefix + ".MergingOutGoingState");
					}
					try {
						Collection<BasicBlock> succs = mergeState(parent, exit);
						if (succs == null) {
							// nothing to propagate to the successors.
							continue;
						}

						for (BasicBlock succ : succs) {
							enqueue(orders.get(succ), succ);
						}
					} finally {
						if (DebugFlags.getDumpEnabled()) {
							Profiler.endScope();
						}
					}
				}
			}
			// Percentage of polls per block. For example, 15 polls over 10 blocks logs 150.
			// Skipped polls are included.
			ProjectLogger.finest("function visit: "+
					blockOrder.size()+" blocks, "+
					totalVisits+" visits, "+
					Math.round(100*((float)totalVisits)/blockOrder.size())+
					(hitMaxBlocks ? "*MAXBLOCKS*" : ""));
		} finally {
			// Runs even if a visit throws, so neither the tracker nor the worklist carries state
			// into the next function.
			tracker.setInitialState(null);

			reset();
		}
	}

	private boolean visitBlock(BasicBlock block, BasicBlock first, State entryState, State nilState) {
		assert !isFinished(block);

		State initState = null;
		boolean completePred = true;
		// Catch blocks with more predecessors than maxEntryPoints take only their last
		// predecessor's edge.
		if (!block.getRegion().isCatch() || block.getPreds().size() <= maxEntryPoints) {
			// merge the results of predecessor edges:
			//	for each predecessor, fetch the state on its edge to this block;
			//  combine the states of all incoming edges and use that as the entry state.
			for (BasicBlock pred : block.getPreds()) {
				// A block becomes finished only if every predecessor was already finished;
				// otherwise it may be visited again.
				completePred &= isFinished(pred);
				State edgeState = getEdgeState(pred, block);
				// The first edge seeds a copy, and later edges are folded into it. A missing edge
				// state counts as nilState. The result of isCompatibleWith is ignored here.
				if (initState == null) {
					if (edgeState != null) {
						initState = edgeState.copy();
					} else {
						initState = nilState.copy();
					}
				} else {
					if (edgeState != null) {
						initState.isCompatibleWith(edgeState, block);
					} else {
						initState.isCompatibleWith(nilState, block);
					}
				}
			}
		} else {
			// take only the last predecessor's edge state as the entry state.
			ProjectLogger.finest("Catch block at "+block.getRegion().getLine()+" has "+block.getPreds().size()+
					" possible entry points");
			final BasicBlock last = block.getPreds().get(block.getPreds().size()-1);
			final State endState = getEdgeState(last, block);
			// The last predecessor has produced no state yet, so the block is not entered now.
			if (endState == null)
				return false;
			initState = endState.copy();
			// Blocks entered this way are never marked finished.
			completePred = false;
		}

		// enter the block with the state set up by predecessors.
		if (initState == null) {
			// Only the entry block has no predecessors; it uses entryState itself, not a copy.
			assert block == first;
			initState = entryState;
		}
		tracker.setInitialState(initState);
		tracker.enterBlock(block);

		// exec the state machine for all statements.
		Statement last = null;
		for (Statement stmt : block) {
			last = stmt;
			stmt.accept(tracker, null);
		}

		// a block ending in a label that leads to a catch block has exactly one successor.
		boolean deadCatch = false;
		if (last instanceof LabelNode) {
			Statement target = ((LabelNode)last).resolveLabel();
			if (target instanceof Block)
				deadCatch = ((Block)target).isCatch();
		}
		assert !deadCatch || block.getSuccs().size() == 1;

		tracker.exitBlock(block);
		// visitBlock asserts the block is unfinished on entry, so markFinished runs at most once
		// per block.
		if (completePred) {
			// N.B. A block may only be finished once.
			markFinished(block);
		}

		return true;
	}

}
