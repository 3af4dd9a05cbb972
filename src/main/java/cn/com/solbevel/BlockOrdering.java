/*
 * Orders basic blocks by a depth-first postorder from the graph entry, reversed unless keepOrder
 * is set, and serves them from a priority queue in that order. The constructor fixes each
 * reachable block's index once and compare reads it. add enqueues a block only if it is not
 * already waiting. next hands out the lowest index and lets that block be queued again later.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * 按遍历顺序排序的基本块工作队列
 * 
 */
public class BlockOrdering implements Comparator<BasicBlock> {

	public BlockOrdering(@NotNull Graph graph) {
		this(graph, false);
	}

	/**
	 * @param keepOrder
	 *            为true时保持后序，否则使用逆后序
	 */
	protected BlockOrdering(@NotNull Graph graph, boolean keepOrder) {
		this.indexMap = computeIndexMap(graph, keepOrder);
		queue = new PriorityQueue<>(indexMap.size(), this);
		queued = new VisitedSet<>();
	}

	@Override
	public int compare(BasicBlock o1, BasicBlock o2) {
		return compareBlocks(o1, o2);
	}

	/**
	 * Blocks missing from the index map, because they are not reachable from the entry, sort after
	 * every indexed block and tie with each other. Indices lie in 0..size-1, so the subtraction
	 * cannot overflow.
	 */
	public int compareBlocks(BasicBlock a, BasicBlock b) {
		Integer indexA = indexMap.get(a);
		Integer indexB = indexMap.get(b);
		if (CompareUtils.equal(indexA, indexB)) {
			return 0;
		} else if (indexA == null) {
			return 1;
		} else if (indexB == null) {
			return -1;
		} else {
			return indexA - indexB;
		}
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}

	public void add(BasicBlock block) {
		if (queued.add(block)) {
			queue.add(block);
		}
	}

	public BasicBlock next() {
		BasicBlock block = queue.remove();
		queued.remove(block);
		return block;
	}

	/**
	 * Example: edges A→B, A→C, B→D, C→D, with successors listed in that order, give the postorder
	 * D, B, C, A; reversed, that is A=0, C=1, B=2, D=3.
	 */
	private static Map<BasicBlock, Integer> computeIndexMap(Graph graph,
			boolean keepOrder) {
		VisitedSet<BasicBlock> visited = new VisitedSet<>();
		List<BasicBlock> list = new ArrayList<>();
		visitPostOrder(graph.getEntry(), visited, list);
		if (!keepOrder)
			Collections.reverse(list);
		int index = 0;
		Map<BasicBlock, Integer> indexMap = new IdentityHashMap<>();
		for (BasicBlock block : list)
			indexMap.put(block, index++);
		return indexMap;
	}

	private static void visitPostOrder(BasicBlock block,
			Set<BasicBlock> visited, List<BasicBlock> list) {
		if (!visited.add(block))
			return;
		for (BasicBlock succ : block.getSuccs())
			visitPostOrder(succ, visited, list);
		list.add(block);
	}

	private final Map<BasicBlock, Integer> indexMap;
	private final Queue<BasicBlock> queue;
	private final Set<BasicBlock> queued;
}
