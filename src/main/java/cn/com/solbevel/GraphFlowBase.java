/*
 * Adapts a Graph to IndexedGraph and leaves the edge direction to subclasses. Each subclass
 * defines predecessors and successors for a block, and the views, counts and untyped IndexedGraph
 * methods all delegate to those two. The untyped methods cast their argument to BasicBlock, so any
 * other object throws ClassCastException. A degree is the size of the chosen collection.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.Map;

/**
 * 定义遍历Graph的方向的基类，graph的方向决定前驱节点和后继节点
 * 
 */
public abstract class GraphFlowBase implements IndexedGraph {

	protected final Graph graph;

	public GraphFlowBase(Graph graph) {
		this.graph = graph;
	}

	/**
	 * 返回此节点的前驱集合
	 */
	protected abstract Collection<BasicBlock> predecessors(BasicBlock block);

	/**
	 *  返回此节点的后继集合
	 */
	protected abstract Collection<BasicBlock> successors(BasicBlock block);

	public Iterable<BasicBlock> predecessorView(BasicBlock block) {
		return predecessors(block);
	}

	public Iterable<BasicBlock> successorView(BasicBlock block) {
		return successors(block);
	}

	public int successorCount(BasicBlock block) {
		return successors(block).size();
	}

	public int predecessorCount(BasicBlock block) {
		return predecessors(block).size();
	}

	@Override
	public Map indexMap() {
		return new BlockStateMap<>(graph);
	}

	@Override
	public NodeIntMap<BasicBlock> nodeIntMap() {
		// Sized at the exit id plus one, so block indices from 0 through the exit block's id fit.
		return new NodeIndexArray(graph.getExitId() + 1);
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public Iterable predecessors(Object block) {
		return predecessorView((BasicBlock) block);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public int outDegree(Object block) {
		return successorCount((BasicBlock) block);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public int inDegree(Object block) {
		return predecessorCount((BasicBlock) block);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Iterable successors(Object block) {
		return successorView((BasicBlock) block);
	}
}
