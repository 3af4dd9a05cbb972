/*
 * Presents the graph with edges reversed: a block's predecessors are its stored successors, and
 * its successors are its stored predecessors.
 */
package cn.com.solbevel;

import java.util.Collection;

class ForwardEdgeView extends GraphFlowBase {

	ForwardEdgeView(Graph outer, Graph graph) {
		super(graph);
	}

	@Override
	public Collection<BasicBlock> predecessors(BasicBlock block) {
		return block.getSuccs();
	}

	@Override
	public Collection<BasicBlock> successors(BasicBlock block) {
		return block.getPreds();
	}
	
}
