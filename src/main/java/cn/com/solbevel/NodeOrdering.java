/*
 * Numbers the blocks of a graph in a topological order that ignores back edges. A depth-first walk
 * from the entry records as a back edge every edge whose target is still on the current path.
 * computeOrder then repeatedly takes the smallest ready block from a TreeSet, so blocks must be
 * Comparable. A successor becomes ready once all of its predecessors that do not reach it through
 * a back edge have a number.
 */
package cn.com.solbevel;

import java.util.HashSet;
import java.util.TreeSet;

public class NodeOrdering {

	private Graph graph;

	public NodeOrdering(Graph graph) {
		this.graph = graph;
	}

	/**
	 * Computes an ordering of the basic blocks in the graph in which each block
	 * comes after all its predecessors, ignoring back edges.
	 */
	public PMap<BasicBlock, Integer> computeOrder() {
		// Detect back edges
		HashSet<NullSafePair<BasicBlock>> backEdges = new HashSet<NullSafePair<BasicBlock>>();
		findBackEdges(graph.getEntry(), backEdges, new HashSet<BasicBlock>(), new HashSet<BasicBlock>());

		// Process all the edges
		TreeSet<BasicBlock> next = new TreeSet<BasicBlock>();
		PMap<BasicBlock, Integer> result = PMap.empty();
		next.add(graph.getEntry());
		int outputIndex = 0;

		while (!next.isEmpty()) {
			BasicBlock node = next.first();
			next.remove(node);
			result = result.put(node, outputIndex++);

			for (BasicBlock succ : node.getSuccs()) {
				if (!backEdges.contains(NullSafePair.of(node, succ))) {
					boolean allPredecessorsVisited = true;

					for (BasicBlock pred : succ.getPreds()) {
						if (result.get(pred) == null) {
							if (!backEdges.contains(NullSafePair.of(pred, succ))) {
								allPredecessorsVisited = false;
								break;
							}
						}
					}

					if (allPredecessorsVisited) {
						next.add(succ);
					}
				}
			}
		}

		assert (result.size() == graph.size());

		return result;
	}

	private void findBackEdges(BasicBlock entry, HashSet<NullSafePair<BasicBlock>> backEdges, HashSet<BasicBlock> toEdge, HashSet<BasicBlock> seenNodes) {
		if (seenNodes.contains(entry)) {
			return;
		}

		seenNodes.add(entry);
		toEdge.add(entry);

		for (BasicBlock succ : entry.getSuccs()) {
			// A successor still on the recursion path closes a cycle, as when a loop body jumps
			// back to its header.
			if (toEdge.contains(succ)) {
				backEdges.add(NullSafePair.of(entry, succ));
			} else {
				findBackEdges(succ, backEdges, toEdge, seenNodes);
			}
		}

		toEdge.remove(entry);
	}

}
